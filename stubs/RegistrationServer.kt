// Stand-in for the maker's registration (activation) server, which can't be had here: it serves
// cerca.php and attivazione.php on 127.0.0.1 for runs and tests on this machine. It never
// registers anyone: activation finishes only through the link that the real server e-mails, which
// this one does not send, so cerca.php answers "0" for every codice. Each request is kept in
// richieste for the caller to read.
package com.talraro.aiuto

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class RegistrationServer : AutoCloseable {

    class Richiesta(val percorso: String, val parametri: Map<String, String>)

    val richieste: MutableList<Richiesta> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/protezione/cerca.php") { rispondi(it, listOf("codice"), "0") }
        server.createContext("/protezione/attivazione.php") { rispondi(it, listOf("codice", "mail"), "OK") }
        server.start()
    }

    private fun rispondi(scambio: HttpExchange, obbligatori: List<String>, risposta: String) {
        val parametri = (scambio.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        richieste.add(Richiesta(scambio.requestURI.path, parametri))
        val completa = obbligatori.all { !parametri[it].isNullOrEmpty() }
        val corpo = (if (completa) risposta else "Parametri mancanti").toByteArray()
        scambio.sendResponseHeaders(if (completa) 200 else 400, corpo.size.toLong())
        scambio.responseBody.use { it.write(corpo) }
    }

    override fun close() = server.stop(0)
}
