// Stand-in for the exercise-video server that DayTasksFragment plays from
// (http://videos.example/media/eyes/<name>.mov), which can't be had here: a JDK HttpServer on
// 127.0.0.1 that serves the files of this folder by the last segment of the requested path and
// answers 404 to an unknown name. A run reaches it by pointing the JVM's HTTP proxy settings
// (http.proxyHost, http.proxyPort) at it, so the app's URL stays as written.
package videoserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object VideoServer {
    fun start(folder: File = File("stubs/videoserver")): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.substringAfterLast('/'))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { body -> file.inputStream().use { it.copyTo(body) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        return server
    }
}
