/*
 * Mutable holder for one applicant's details and the outcome of a call to them: contact fields,
 * follow-up date and time, codes for branch visit, interest and non-interest each paired with a
 * display name, a remark, the last call time and a follow-up flag. Each accessor reads or writes
 * one protected field with no checks or conversion, so unset ints read as 0, strings as null and
 * the flag as false. FollowupDetails creates one per call-history entry from the server's JSON and
 * passes the list to its adapter.
 */
package in.qualevel.telecaller.modal;

public class ApplicantDetailsModel {

    /**
     * FollowupDetails fills this from the applicant_id key of each history entry.
     */
    protected int callerId ;
    protected String name ;
    protected String fatherName ;
    protected String mobile;
    protected String email;
    /**
     * Kept as a bare int code; unlike the branch and interest codes below, no display name is
     * stored beside it.
     */
    protected int callerResponseType ;

    public int getCallerId() {
        return callerId;
    }

    public void setCallerId(int callerId) {
        this.callerId = callerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getCallerResponseType() {
        return callerResponseType;
    }

    public void setCallerResponseType(int callerResponseType) {
        this.callerResponseType = callerResponseType;
    }

    public String getFollowUpDate() {
        return followUpDate;
    }

    public void setFollowUpDate(String followUpDate) {
        this.followUpDate = followUpDate;
    }

    public String getFollowUpTime() {
        return followUpTime;
    }

    public void setFollowUpTime(String followUpTime) {
        this.followUpTime = followUpTime;
    }

    public int getBranchVisit() {
        return branchVisit;
    }

    public void setBranchVisit(int branchVisit) {
        this.branchVisit = branchVisit;
    }

    public int getInterestedType() {
        return interestedType;
    }

    public void setInterestedType(int interestedType) {
        this.interestedType = interestedType;
    }

    public int getNotInterestedType() {
        return notInterestedType;
    }

    public void setNotInterestedType(int notInterestedType) {
        this.notInterestedType = notInterestedType;
    }

    public boolean isCheckFollowup() {
        return checkFollowup;
    }

    public void setCheckFollowup(boolean checkFollowup) {
        this.checkFollowup = checkFollowup;
    }

    public String getBranchVisitName() {
        return branchVisitName;
    }

    public void setBranchVisitName(String branchVisitName) {
        this.branchVisitName = branchVisitName;
    }

    public String getInterestedTypeName() {
        return interestedTypeName;
    }

    public void setInterestedTypeName(String interestedTypeName) {
        this.interestedTypeName = interestedTypeName;
    }

    public String getNotInterestedTypeName() {
        return notInterestedTypeName;
    }

    public void setNotInterestedTypeName(String notInterestedTypeName) {
        this.notInterestedTypeName = notInterestedTypeName;
    }

    public String getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(String lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * These fields sit after the accessors that use them; Java resolves fields anywhere in the
     * class body, so the order changes nothing.
     */
    protected String remark;
    protected String  followUpDate;
    protected String followUpTime;
    /**
     * Each code is stored apart from its display name, so one can be set without the other;
     * FollowupDetails stores an empty string in a name field when the server sends null.
     */
    protected int branchVisit ;
    protected String branchVisitName ;
    protected int interestedType ;
    protected String interestedTypeName ;
    protected int notInterestedType ;
    protected String notInterestedTypeName ;

    protected String lastCallTime;

    protected boolean checkFollowup ;

}
