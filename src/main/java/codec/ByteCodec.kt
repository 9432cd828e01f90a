package codec

object ByteCodec {

    /**
     * The file name at the end of [url], i.e. everything after the last '/': the name a remote
     * PDF is saved under. Null gives an empty string.
     */
    fun decode(url: String?): String {
        return url?.substringAfterLast('/') ?: ""
    }
}
