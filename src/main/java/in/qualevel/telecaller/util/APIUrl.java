/*
 * Holds the server endpoints as strings built once, at class load, by appending a path to
 * BASE_URL. BASE_URL comes from the telecaller.api system property or the built-in default, and
 * setting the property after the class loads has no effect.
 */
package in.qualevel.telecaller.util;

public class APIUrl {

    public static final String BASE_URL = System.getProperty("telecaller.api", "https://callcenter.example/api/android/");



    /**
     * Paths are appended as they stand, so BASE_URL must end with a slash.
     */
    public static final String Login = BASE_URL+"Login";
    public static final String GetMasterList = BASE_URL+"GetMasterList";


    public static final String CheckUpdate = BASE_URL+"CheckUpdate";
    public static final String DashboardData= BASE_URL+"Dashboard-Data";
    public static final String GetApplicantList= BASE_URL+"GetApplicantList";
    public static final String SaveFeedback = BASE_URL+"SaveFeedback";
    public static final String TodayFollowUp = BASE_URL+"Today-Follow-Up";
    public static final String PendingFollowUp = BASE_URL+"Pending-Follow-Up";
    public static final String CallHistory = BASE_URL + "Call-History";
    public static final String FollowUpCallerDetails = BASE_URL+"FollowUp-Caller-Details";

}
