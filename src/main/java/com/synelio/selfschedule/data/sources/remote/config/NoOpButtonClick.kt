package com.synelio.selfschedule.data.sources.remote.config

// No-op button click callback
object NoOpButtonClick : () -> Unit {
    /**
     * It holds no state, so this one instance serves every caller.
     */
    override fun invoke() {}
}
