// Stand-in for the sign-in service's user profile: the current one, set by TapLoginHelper.
package com.taptap.sdk;

public class Profile {
    private static volatile Profile current;

    private final String openid;
    private final String name;
    private final String avatar;

    public Profile(String openid, String name, String avatar) {
        this.openid = openid;
        this.name = name;
        this.avatar = avatar;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
