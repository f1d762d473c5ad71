// Stand-in for the host platform's kd.bos.context.RequestContext.
package kd.bos.context;

/** Who is working: the current user, org and account; the runner's "user" command sets them. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private long orgId;
    private String accountId = "default";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setUser(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }
}
