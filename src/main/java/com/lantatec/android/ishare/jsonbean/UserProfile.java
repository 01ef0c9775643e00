/*
 * Keeps one process-wide user profile. get() loads it lazily from DataCache under the class-name
 * key, or creates an empty one when nothing is cached, and every later call returns that same
 * object. Setters change only the object in memory, so save() must be called to write it back
 * under the key. clear() drops both the cached and the in-memory copy, so the next get() reloads
 * or starts fresh.
 */
package com.lantatec.android.ishare.jsonbean;

import com.lantatec.android.ishare.appbase.DataCache;
import com.lantatec.android.ishare.jsonbean.base.DataBaseItem;

public class UserProfile extends DataBaseItem{
    private static final String CACHE_KEY = UserProfile.class.getName();
    private static UserProfile profile;
    private String userAccount; //当前用户账号
    private String userToken;
    private String tag;
    /**
     * Unlike the other fields, userType starts as an empty string, not null.
     */
    private String userType = "";

    private UserProfile(){}

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public static UserProfile get(){
        if(profile == null){
            // The cast requires that whatever DataCache holds under CACHE_KEY is a UserProfile.
            profile = (UserProfile) DataCache.instance.get("",CACHE_KEY);
        }
        if(null == profile){
            profile = new UserProfile();
        }
        return profile;
    }

    public String getUserAccount() {
        // A null account is replaced by "" and kept in the field, so this getter never returns
        // null.
        if(userAccount == null){
            userAccount = "";
        }
        return userAccount;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
    public void save(){
        DataCache.instance.put("", CACHE_KEY,this);
    }

    /**
     * Removes the cached copy and the in-memory profile, so the next get() starts empty.
     */
    public static void clear(){
        DataCache.instance.remove("", CACHE_KEY);
        profile = null;
    }
}
