/*
 * Declares no members, so it inherits all picking and upload behaviour from BaseUpLoadActivity.
 */
package com.galrolor.agriculture.base

abstract class BaseUploadAndRecordActivity : BaseUpLoadActivity() {

}
