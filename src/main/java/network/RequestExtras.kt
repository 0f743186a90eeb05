package network

/** The body a request sends (OkHttp's RequestBody). */
typealias RequestExtras = okhttp3.RequestBody
