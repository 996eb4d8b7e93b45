// Stand-in for Firebase cloud storage (com.google.firebase.storage), a cloud service that is not
// rebuilt here: DayTasksFragment only takes the root reference.
package com.google.firebase.storage

/**
 * Has no members, unlike the SDK's file reference.
 */
class StorageReference

class FirebaseStorage private constructor() {
    val reference = StorageReference()

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}
