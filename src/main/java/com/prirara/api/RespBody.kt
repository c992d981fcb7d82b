package com.prirara.api

class RespBody<T> {
    /**
     * The result code
     */
    var ret = 0
        private set

    /**
     * The payload
     */
    var data: T? = null
        private set

    /**
     * The base message (status, error)
     */
    var msg: String? = null
        private set

    override fun toString(): String {
        return "RespBody{" +
                "ret=" + ret +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}'
    }
}
