/*
 * A FileProvider subclass that keeps all inherited behaviour under its own class name.
 */
package vn.wellaren.core.service

import androidx.core.content.FileProvider

class WellarenFileProvider : FileProvider()
