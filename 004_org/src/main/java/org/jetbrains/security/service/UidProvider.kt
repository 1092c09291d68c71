/*
 * Returns the account user id, or null when there is no user data. Throws if JBAccountInfoService
 * is unavailable.
 */
package org.jetbrains.security.service

import com.intellij.openapi.components.Service
import com.intellij.ui.JBAccountInfoService

@Service
class UidProvider {
  fun getUid(): String? {
    return requireNotNull(JBAccountInfoService.getInstance()) { "JBAccountInfoService is unavailable" }.userData?.id
  }
}
