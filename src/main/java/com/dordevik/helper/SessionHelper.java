/*
 * Holds the signed-in user and a pending action in static fields, and runs that action once a user
 * of the required type is signed in. The gated login overloads store the action, then either run
 * it through checkAndRun or open LoginActivity. The credential login posts to the server, stores
 * the returned user, and 500 ms later passes it to the profile login. The profile login fills
 * display fields, saves the token and loads the lawyer or member profile.
 */
package com.dordevik.helper;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.dordevik.db.ConfigDbHelper;
import com.dordevik.model.Lawyer;
import com.dordevik.model.Member;
import com.dordevik.model.UnityUser;
import com.dordevik.myLawyers.LoginActivity;
import com.dordevik.myLawyers.MainActivity;
import com.dordevik.myLawyers.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SessionHelper {
    /**
     * Null means signed out; every method that reads ActiveUser's fields needs a signed-in user.
     */
    public static UnityUser ActiveUser;
    /**
     * Set by the gated login overloads and consumed by checkAndRun. It is set to null after
     * running, after a type mismatch, and at the start of the profile login.
     */
    public static Runnable endLoginRunnable;
    public static UnityUser.EUnityType unityType;
    /**
     * When true, checkAndRun also requires ActiveUser.UnityType to equal unityType; the type-less
     * overload resets it so an earlier required type no longer applies.
     */
    public static boolean endLoginWithType = false;
    private static Drawable userPhotoDrawable = null;

    public static boolean isLogin() {
        return ActiveUser != null;
    }

    public static void login(UnityUser.EUnityType unityType, Runnable runnable) {
        login(unityType, "您无法操作此功能", runnable);
    }

    public static void login(UnityUser.EUnityType unityType, String message, Runnable runnable) {
        endLoginRunnable = runnable;
        SessionHelper.unityType = unityType;
        endLoginWithType = true;
        // If already signed in, the action is checked and run now; otherwise it stays stored while
        // LoginActivity opens.
        if (isLogin()) {
            checkAndRun(message);
        } else {
            MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), LoginActivity.class));
        }
    }

    public static void login(Runnable runnable) {
        endLoginRunnable = runnable;
        endLoginWithType = false;
        if (isLogin()) {
            checkAndRun("您无法操作此功能");
        } else {
            MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), LoginActivity.class));
        }
    }

    /**
     * Requires a non-null ActiveUser when endLoginWithType is true. On a type mismatch the action
     * is discarded and the message shown.
     */
    public static void checkAndRun(String message) {
        if (endLoginWithType) {
            if (ActiveUser.UnityType != unityType) {
                endLoginRunnable = null;
                AppHelper.showError(message);
                return;
            }
        }
        if (endLoginRunnable != null) {
            endLoginRunnable.run();
            endLoginRunnable = null;
        }
    }

    public static void autoLogin() {
        final String tokenID = ConfigDbHelper.getTokenID();
        // A non-empty stored token triggers a fresh credential login from the stored ID and
        // password, with no callback.
        if (tokenID.length() > 0) {
            login(ConfigDbHelper.getLoginID(), ConfigDbHelper.getPassword(), null);
        }
    }

    public static void login(final String loginID, final String password, final ConfirmRunnable runnable) {
        // ID, device ID and coordinates go in the query string; the password goes in the posted
        // form data.
        String url = String.format("/V1/User/Login?phoneNum=%s&deviceID=%s&latitude=%s&longitude=%s", loginID, EnvironmentHelper.getDeviceId()
                , String.valueOf(LocationHelper.getLatitude()), String.valueOf(LocationHelper.getLongitude()));

        Type type = new TypeToken<JsonResult<UnityUser>>() {
        }.getType();
        JsonHelper.post(url, PostDataHelper.create().add("password", password).get(), type, new JsonHandler<UnityUser>() {
            @Override
            public void onSuccess() {
                // Credentials are saved only after success, so autoLogin reuses values the server
                // accepted.
                ConfigDbHelper.setLoginID(loginID);
                ConfigDbHelper.setPassword(password);

                // The payload is read from the static JsonResult.Data and cast to UnityUser.
                SessionHelper.ActiveUser = (UnityUser) JsonResult.Data;

                    if(runnable!=null)
                        runnable.run(true);

                // Profile loading runs 500 ms later on this thread's Looper; until then ActiveUser
                // lacks display fields and profile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        com.dordevik.helper.SessionHelper.login(com.dordevik.helper.SessionHelper.ActiveUser);
                    }
                }, 500);

                DataUpdateEventHelper.raise(EDataEvent.热点);
            }

            @Override
            public void onError() {
                super.onError();

                if (runnable != null)
                    runnable.run(false);
            }
        });
    }

    /**
     * Requires non-null ActiveUser and PhoneNum, since PhoneNum.length() is unguarded.
     */
    public static void updateUnityUser() {
        if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.客户) {
            SessionHelper.ActiveUser.DisplayName = SessionHelper.ActiveUser.Name;
            if (SessionHelper.ActiveUser.IsValidate == false) {
                if ("".equals(SessionHelper.ActiveUser.Name))
                    SessionHelper.ActiveUser.DisplayName = "匿名用户";
            }
        } else {
            SessionHelper.ActiveUser.DisplayName = SessionHelper.ActiveUser.Name;
            if (SessionHelper.ActiveUser.IsValidate == false) {
                SessionHelper.ActiveUser.DisplayName += "<未认证律师>";
            }
        }

        // Only 11-character numbers are masked: "13812345678" becomes "138****5678"; other lengths
        // leave DisplayPhoneNum unchanged.
        if (SessionHelper.ActiveUser.PhoneNum.length() == 11)
            SessionHelper.ActiveUser.DisplayPhoneNum = SessionHelper.ActiveUser.PhoneNum.substring(0, 3) + "****" + SessionHelper.ActiveUser.PhoneNum.substring(7, 11);
    }

    public static void login(final UnityUser activeUser) {
        login(activeUser, null);
    }

    public static void login(final UnityUser activeUser, final Runnable endLoaded) {
        endLoginRunnable = null;
        // Set before updateUnityUser, which reads ActiveUser.
        SessionHelper.ActiveUser = activeUser;
        updateUnityUser();

        if (activeUser.TokenID != null)
            ConfigDbHelper.setTokenID(activeUser.TokenID);

        String url = String.format("/v1/User/LoadMe");

        // The same LoadMe endpoint is parsed as Lawyer for 律师 users and as Member for all others.
        if (SessionHelper.ActiveUser.UnityType == UnityUser.EUnityType.律师) {
            Type type = new TypeToken<JsonResult<Lawyer>>() {
            }.getType();
            JsonHelper.load(url, type, new JsonHandler<Lawyer>() {
                @Override
                public void onSuccess() {
                    SessionHelper.ActiveUser.Lawyer = (Lawyer) JsonResult.Data;
                    // endLoaded runs only on a successful load, before the events.
                    if (endLoaded != null) endLoaded.run();
                    DataUpdateEventHelper.raise(EDataEvent.用户);
                    DataUpdateEventHelper.raise(EDataEvent.用户头像);
                    DataUpdateEventHelper.raise(EDataEvent.广告);
                }
            });
        } else {
            Type type = new TypeToken<JsonResult<Member>>() {
            }.getType();
            JsonHelper.load(url, type, new JsonHandler<Member>() {
                @Override
                public void onSuccess() {
                    SessionHelper.ActiveUser.Member = (Member) JsonResult.Data;
                    if (endLoaded != null) endLoaded.run();
                    DataUpdateEventHelper.raise(EDataEvent.用户);
                    DataUpdateEventHelper.raise(EDataEvent.用户头像);
                    DataUpdateEventHelper.raise(EDataEvent.广告);
                }
            });
        }

        // Runs right after the load starts, so the account is cleared whether or not the load
        // succeeds.
        AccountHelper.Account = null;
    }

    public static void logout() {
        ActiveUser = null;
        // An empty token makes autoLogin skip the credential login.
        ConfigDbHelper.setTokenID("");

        DataUpdateEventHelper.raise(EDataEvent.账户信息);
        DataUpdateEventHelper.raise(EDataEvent.用户);
        DataUpdateEventHelper.raise(EDataEvent.用户头像);
        DataUpdateEventHelper.raise(EDataEvent.热点);
        DataUpdateEventHelper.raise(EDataEvent.广告);
    }

    /**
     * 获取用户头像
     */
    public static Drawable getUserPhoto() {
        // Loads the default image on first use and keeps it until updateUserPhoto replaces it.
        if (userPhotoDrawable == null)
            userPhotoDrawable = MainActivity.getInstance().getResources().getDrawable(R.drawable.home_person_circle);
        return userPhotoDrawable;
    }

    /**
     * 修改用户头像
     */
    public static void updateUserPhoto(Drawable drawable) {
        userPhotoDrawable = drawable;
        // The drawable is stored before the event, so getUserPhoto already returns it when 用户头像 is
        // raised.
        DataUpdateEventHelper.raise(EDataEvent.用户头像);
    }
}
