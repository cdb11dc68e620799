package com.albetra.fzjyb_android.injection;

/**
 * 依赖注入的工具类
 */
public class Injection {
}
