/*
 * Retrofit asks get for an adapter for each service method. When the return type matches,
 * responseType hands the inner body type to the converters, and adapt turns each Call into a
 * deferred. The call is enqueued, and its callback completes the deferred once, with toResource
 * sorting the response into success or error. Cancelling the deferred cancels the HTTP call.
 */
package com.synelio.selfschedule.data.sources.remote.config

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Makes every service call a `Deferred<Resource<T>>`: a 2xx body gives [Resource.Success], an error body
 * [Resource.Error] built from the server's error JSON, a failed connection [Resource.Error] with the exception.
 */
object ResourceCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory for methods with other
        // return types.
        if (getRawType(returnType) != Deferred::class.java) return null
        val resourceType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resourceType) != Resource::class.java) return null
        // For Deferred<Resource<Foo>> the two upper bounds unwrap to Foo, the type the converters
        // must produce.
        return ResourceCallAdapter<Any>(getParameterUpperBound(0, resourceType as ParameterizedType))
    }

    private class ResourceCallAdapter<T : Any>(private val bodyType: Type) :
        CallAdapter<T, Deferred<Resource<T>>> {
        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<T>): Deferred<Resource<T>> {
            val deferred = CompletableDeferred<Resource<T>>()
            // The handler runs on every completion, but only a cancelled deferred cancels the
            // call; a later complete on a cancelled deferred has no effect.
            deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    deferred.complete(toResource(response))
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.complete(Resource.Error(t))
                }
            })
            return deferred
        }

        private fun toResource(response: Response<T>): Resource<T> {
            val body = response.body()
            if (response.isSuccessful) {
                // A 204/205 has no body to convert: a Unit call has succeeded all the same
                @Suppress("UNCHECKED_CAST")
                return if (body != null) Resource.Success(body)
                else if (bodyType == Unit::class.java) Resource.Success(Unit as T)
                else Resource.Error("Empty response", response.code())
            }
            // The error body can be read only once, so its text is kept for both the JSON attempt
            // and the fallback.
            val errorBody = response.errorBody()?.string()
            return try {
                Resource.Error(JSONObject(errorBody ?: ""), response.code())
            } catch (e: JSONException) {
                // A body that is not a JSON object gives its raw text, or the HTTP reason phrase
                // when the body is blank. For example, a 404 with a blank body becomes an Error of
                // the status message and 404.
                Resource.Error(errorBody?.takeIf { it.isNotBlank() } ?: response.message(), response.code())
            }
        }
    }
}
