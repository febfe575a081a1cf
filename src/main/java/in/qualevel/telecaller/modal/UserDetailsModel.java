/*
 * Mutable holder for one signed-in user. Home fills it from data[0] of the Login reply and hands
 * it to DBHelper. MakeNewCall reads the token from the first stored row to sign every request.
 */
package in.qualevel.telecaller.modal;

/**
 * Bean for the signed-in user, the single row DBHelper keeps in user_details.
 */
public class UserDetailsModel {

    /**
     * Home's login never sets this, so a model built there keeps 0; every other int comes from the
     * Login reply.
     */
    protected int id ;
    protected int telecallerId ;
    protected int userId ;
    protected int branchId ;
    protected String name ;
    protected String mobile ;
    protected String token ;
    /**
     * Kept as the server's string; nothing here parses or compares it.
     */
    protected String expiryDate ;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTelecallerId() {
        return telecallerId;
    }

    public void setTelecallerId(int telecallerId) {
        this.telecallerId = telecallerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
