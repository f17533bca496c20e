package model

/** True when saved path bytes hold no path record. */
fun isEmptyPath(bytes: ByteArray?): Boolean = bytes == null || bytes.isEmpty()
