package com.synelio.selfschedule.data.sources.remote.config

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Used to ignore request for which response body is not required by the client.
 */
object UnitConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *>? {
        // Returning null lets Retrofit try the next factory for any non-Unit return type.
        return if (returnType == Unit::class.java) UnitConverter else null
    }

    object UnitConverter : Converter<ResponseBody, Unit> {
        override fun convert(value: ResponseBody) {
            // The body is never read, only closed so the response is released.
            value.close()
        }
    }
}
