package com.synelio.selfschedule.data.sources.remote.config

// No-op button click callback
object ResourceErrorShowGenericServerErrorClosure : () -> Unit {
    override fun invoke() {}
}
