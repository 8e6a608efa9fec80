/*
 * Read-only tree of the login reply: the account sits at getData().getAccount(), and its room
 * number at getAccount().getRoom().getSdk_no(). Any level is null when the reply lacks it, so a
 * chained read needs a check at each step.
 */
package cn.gov.vallenor.app.bean;

/** The logged-in user, as the login hands it in. */
public class UserInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AccountBean account;

        public AccountBean getAccount() {
            return account;
        }
    }

    /**
     * Static nested, so reflection can build it without an outer UserInfoBean instance.
     */
    public static class AccountBean {
        private String id;
        private String name;
        private String nickname;
        private RoomBean room;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public RoomBean getRoom() {
            return room;
        }
    }

    public static class RoomBean {
        private String sdk_no;

        public String getSdk_no() {
            return sdk_no;
        }
    }
}
