/*
 * A single-method callback that receives an untyped result object.
 */
package com.galrolor.agriculture.utils.file_api29;

public interface OnCopyPublicFile2PackageListener {
    /**
     * 复制公共目录文件到应用程序包的回调
     */
    void onCopyPublicFile2Package(Object INSTANCE);
}
