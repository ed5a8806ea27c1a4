package net.quatenex.keel.util.helper;

/**
 * 相当于 void 的占位类型
 * */
public class Nothing {}
