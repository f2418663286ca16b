// Stand-in for the headless fragment of com.tbruyelle.rxpermissions2 (com.github.tbruyelle:rxpermissions):
// not served. It asks for permissions and hands the answer to the waiting RxPermissions.request.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissionsFragment : Fragment() {

    private var pending: AsyncSubject<Boolean>? = null

    internal fun ask(permissions: Array<String>): Observable<Boolean> {
        val answer = AsyncSubject.create<Boolean>()
        pending = answer
        requestPermissions(permissions, REQUEST_CODE)
        return answer
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val answer = pending ?: return
        pending = null
        answer.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        answer.onComplete()
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
