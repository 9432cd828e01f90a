/*
 * Subclasses JCommonService without changes, inheriting all of its behavior.
 */
package com.valbenor.app.project.service

import cn.jpush.android.service.JCommonService

class MyJPushService: JCommonService() {
}
