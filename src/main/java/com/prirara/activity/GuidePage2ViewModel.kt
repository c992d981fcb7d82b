/*
 * Reuses GuidePageViewModel unchanged under a separate class name.
 */
package com.prirara.activity

class GuidePage2ViewModel : GuidePageViewModel() {
}
