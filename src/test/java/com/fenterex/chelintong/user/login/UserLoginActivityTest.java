/*
 * Drives the login screen under Robolectric: submitting with nothing typed must toast "请输入账号" and
 * keep the activity open, while a typed phone and password must finish it with result code 0 and
 * the phone returned in the "phone" extra.
 */
package com.fenterex.chelintong.user.login;

import android.widget.EditText;

import com.fenterex.chelintong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    @Test
    public void emptyPhoneIsRefusedAndAWellFormedOneReturnsIt() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // ShadowToast records toasts instead of drawing them, so the text of the latest one can be
        // compared directly.
        activity.findViewById(R.id.btn_user_login_submit).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_user_login_phone)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.et_user_login_pwd)).setText("secret");
        activity.findViewById(R.id.btn_user_login_submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("13800138000", shadowOf(activity).getResultIntent().getStringExtra("phone"));
    }
}
