/*
 * Inherits all behavior from the support library FileProvider and adds nothing.
 */
package com.mivorio.dev722938.app833851;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
