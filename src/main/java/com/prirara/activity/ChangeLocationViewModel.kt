/*
 * Fetches the node list and traffic data through AppRepository and publishes the results as
 * LiveData for a screen to observe. Each request raises loading and clears loadingFail before the
 * call, then lowers loading in its callback. A failure sets loadingFail and shows the message as a
 * toast.
 */
package com.prirara.activity

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.prirara.api.RespCallback
import com.prirara.base.BaseViewModel
import com.prirara.bean.NodeItem
import com.prirara.bean.TrafficBean
import com.prirara.bean.TrafficInfo
import com.prirara.repository.AppRepository

class ChangeLocationViewModel : BaseViewModel() {
    val nodeList = MutableLiveData<List<NodeItem>>()
    var trafficData = MutableLiveData<TrafficInfo>()

    fun requestNodeList() {
        loading.value = true
        loadingFail.value = false
        AppRepository.getInstance().requestNodeList(object : RespCallback<List<NodeItem>>() {
            override fun onRespSuccess(resp: List<NodeItem>) {
                loading.value = false
                loadingFail.value = false
                nodeList.value = resp
            }

            override fun onRespFail(code: Int, message: String) {
                super.onRespFail(code, message)
                loading.value = false
                loadingFail.value = true
                ToastUtils.showShort(message)
            }
        })
    }

    fun requestTraffic() {
        loading.value = true
        loadingFail.value = false
        AppRepository.getInstance().requestTraffic(object : RespCallback<TrafficBean>() {
            override fun onRespSuccess(resp: TrafficBean?) {
                loading.value = false
                loadingFail.value = false
                // A null response, or one without trafficInfo, posts null, so observers must
                // handle a null TrafficInfo.
                trafficData.value = resp?.trafficInfo
            }

            override fun onRespFail(code: Int, message: String) {
                loading.value = false
                loadingFail.value = true
                // On failure observers still receive a value: a placeholder whose last argument is
                // 300 × 1024 × 1024 = 314,572,800, matching its "300MB" label.
                val info = TrafficInfo("", "", "300MB", 300L * 1024 * 1024)
                trafficData.value = info
                ToastUtils.showShort(message)
            }
        })
    }
}
