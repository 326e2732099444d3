/*
 * Installs an APK from a plain path or a file: or content: URI string. It first tries a silent `pm
 * install -r` shell command and falls back to a view intent for the system installer. installApp
 * dispatches on the code from installByClient: 1 installed, 2 missing or empty file, 3 pm output
 * without "success", 4 exception before a result, 5 content URI, which is never tried silently.
 * The fallback uses a FileProvider content URI with a read grant on Android N and later and a file
 * URI before that. On O and later it first sends the user to the unknown-sources settings if
 * installs are not allowed. Strings starting with file: are turned into absolute paths by
 * uriStringToPath before any file access.
 */
package com.elvafen.hciptvbasic.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.elvafen.core.Logger
import com.hjq.toast.ToastUtils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object UpdateUtil {

    /**
     * Request code for the unknown-sources settings screen; the Activity that started it receives
     * this code in onActivityResult.
     */
    const val UPDATEREQUESTCODE = 1

    /**
     * Runs the shell install synchronously, blocking until pm closes its output, then reacts to
     * the result code; codes other than 1 to 5 do nothing.
     */
    fun installApp(
        context: Context,
        path: String
    ) {
        when (installByClient(path)) {
            1 -> {
                Logger.d("静默安装成功")
                ToastUtils.show("安装成功")
            }

            2 -> {
                Logger.d("没有找到需要安装的apk文件")
                ToastUtils.show("没有找到需要安装的apk文件")
            }

            // Code 3 means pm ran but did not report success, 4 means an exception occurred first,
            // and 5 means a content URI; all three hand off to the intent installer.
            3, 4, 5 -> {
                Logger.d("使用普通方式进行安装")
                update(context, path)
            }

            else -> {}
        }
    }

    private fun installByClient(path: String): Int {
        // Stays 4 when an exception is caught before the pm output is examined.
        var flag = 4
        // A content URI has no file path to chmod or pass to pm, so it skips straight to the
        // intent path.
        if (isContentUri(path)) {
            return 5
        }

        // Requests mode 777 on the file; exec is not waited on, and failures are only logged.
        chmod("777", uriStringToPath(path))

        var process: Process? = null
        var successResult: BufferedReader? = null
        var errorResult: BufferedReader? = null
        val successMsg = StringBuilder()
        val errorMsg = StringBuilder()
        try {
            val file = File(uriStringToPath(path))
            // For a file that does not exist the log reads "(true, true, 0)", which are the
            // negated exists and isFile checks followed by the length.
            if (!file.exists() || !file.isFile || file.length() <= 0) {
                var message = "installByClient "
                message += "install apk file status = ("
                message += !file.exists()
                message += ", "
                message += !file.isFile
                message += ", "
                message += file.length()
                message += ")"

                Logger.d(message)
                return 2
            }
            Logger.d("installByClient file path = " + file.absolutePath)

            // -r lets pm replace an already installed package with the same name.
            val command = arrayOf("pm", "install", "-r", file.absolutePath)
            val processBuilder = ProcessBuilder(*command)
            try {
                process = processBuilder.start()
                successResult = BufferedReader(InputStreamReader(process.inputStream))
                errorResult = BufferedReader(InputStreamReader(process.errorStream))

                var s: String?
                while (successResult.readLine().also { s = it } != null) {
                    successMsg.append(s)
                }
                while (errorResult.readLine().also { s = it } != null) {
                    errorMsg.append(s)
                }
            } catch (e1: Exception) {
                Logger.d("installByClient e1 error = $e1")
                e1.printStackTrace()
            } finally {
                try {
                    if (successResult != null) {
                        successResult.close()
                    }
                    if (errorResult != null) {
                        errorResult.close()
                    }
                } catch (e: IOException) {
                    Logger.d("installByClient e2 error = $e")
                    e.printStackTrace()
                }

                process?.destroy()
            }

            // Empty stdout, for example after e1 was caught, gives code 3, so the intent installer
            // still runs.
            if (successMsg.toString().contains("Success") || successMsg.toString()
                    .contains("success")
            ) {
                Logger.d("installByClient successMsg has Success or success")
                flag = 1
            } else {
                Logger.d("installByClient successMsg does not have Success or success")
                flag = 3
            }
        } catch (e: Exception) {
            Logger.d("installByClient e3 error = $e")
            e.printStackTrace()
        }

        return flag
    }

    private fun update(context: Context, path: String) {
        Logger.d("update(), path = $path")
        val intent = Intent(Intent.ACTION_VIEW)

        // From N on, file URIs cannot be exposed to other apps, so a FileProvider content URI with
        // a temporary read grant is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Returns without installing; the user must allow the source and the install has to be
            // started again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                ToastUtils.show("需要开启允许安装应用未知来源的功能")
                startInstallPermissionSettingActivity(context)
                return
            }

            var uri: Uri?
            if (isContentUri(path)) {
                uri = Uri.parse(path)
            } else {
                // The authority must match a provider declared as "<package>.provider" in the
                // manifest, or getUriForFile throws.
                uri = FileProvider.getUriForFile(
                    context,
                    "${context.applicationContext.packageName}.provider",
                    File(uriStringToPath(path))
                )
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, uri.toString().getMimeType())

        } else {
            var uri: Uri?
            if (isContentUri(path)) {
                uri = Uri.parse(path)
            } else {
                uri = Uri.fromFile(File(uriStringToPath(path)))
            }
            intent.setDataAndType(
                uri,
                uri.toString().getMimeType()
            )
        }
        context.startActivity(intent)
    }

    /**
     * Starts chmod as a separate process and returns without waiting for it or checking its exit
     * status.
     */
    private fun chmod(permission: String, path: String) {
        val command = arrayOf("chmod", permission, path)
        val runtime = Runtime.getRuntime()
        try {
            runtime.exec(command)
        } catch (e: IOException) {
            Logger.d("chmod($permission, $path) error: $e")
            e.printStackTrace()
        }

    }

    /**
     * Casts context to Activity, so a non-Activity context reaching this path throws
     * ClassCastException.
     */
    private fun startInstallPermissionSettingActivity(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        (context as Activity).startActivityForResult(intent, UPDATEREQUESTCODE)
    }

    /**
     * The extension is taken from the last path segment; "/sdcard/app.apk" gives "apk", and a name
     * without a dot gives an empty extension, which falls through to the APK type.
     */
    private fun String.getMimeType(): String {
        val extensionFromUrl =
            MimeTypeMap.getFileExtensionFromUrl(this)
        var type = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extensionFromUrl)
        // Only install intents use this, so a name without a known extension is taken as an APK.
        if (type == null) {
            type = "application/vnd.android.package-archive"
        }
        return type
    }

    private fun uriStringToPath(uriString: String): String {
        return if (uriString.startsWith("file:")) {
            val uri = uriString.toUri()
            uri.toFile().absolutePath
        } else {
            uriString
        }
    }

    /**
     * The prefix check is case-sensitive, so "Content:" is treated as a path.
     */
    private fun isContentUri(path: String): Boolean = path.startsWith("content:")
}
