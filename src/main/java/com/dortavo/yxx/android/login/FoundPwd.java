package com.dortavo.yxx.android.login;

import com.albetra.fzjyb_android.main.FindPwdActivity;

/**
 * The login screen's "忘记密码" (reset the password with an SMS code): the same screen as the fz
 * flavour's FindPwdActivity, which both flavours share. The region list the login screen passes
 * as "qyList" is not needed: the reset goes to the region already chosen there.
 */
public class FoundPwd extends FindPwdActivity {
}
