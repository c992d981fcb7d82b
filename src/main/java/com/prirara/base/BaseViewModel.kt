package com.prirara.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * loading is true while a request runs; loadingFail tells whether the last one failed.
 */
open class BaseViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val loadingFail = MutableLiveData<Boolean>()
}
