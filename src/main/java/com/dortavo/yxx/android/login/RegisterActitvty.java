package com.dortavo.yxx.android.login;

import com.albetra.fzjyb_android.main.RegisterActivity;

/**
 * The login screen's "注册" (register by mobile number and SMS code): the same screen as the fz
 * flavour's RegisterActivity, which both flavours share.
 */
public class RegisterActitvty extends RegisterActivity {
}
