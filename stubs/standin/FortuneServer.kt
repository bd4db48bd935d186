// Stand-in for the vendor's fortune server, which can't be had here: a small HTTP server on
// 127.0.0.1 that serves the menu catalogue, pre-results, results and icon ads from its data file
// catalogue.json, and a plain placeholder PNG for every image URL its answers name. Each result is
// computed from the profile it is sent. Unknown items and paths get 404.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class FortuneServer(port: Int) {
    private val data = JSONObject(FortuneServer::class.java.getResource("catalogue.json")!!.readText())
    private val contents = data.getJSONArray("contents")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The scheme and host to point the app's requests at. */
    val address: String
        get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val item = Regex("/getsugaku/SHK/([^/]+)/(preresult|result)").matchEntire(path)?.let { match ->
            (0 until contents.length()).map { contents.getJSONObject(it) }.firstOrNull { it.getString("itemcd") == match.groupValues[1] }
        }
        val body: ByteArray? = when {
            path.endsWith(".png") -> placeholderPng(path)
            path == "/getsugaku/SHK/contents_info" -> json(JSONObject().put("contents", catalogue()))
            path == "/AppManager/apps/sort/recent" -> json(JSONObject().put("apps", data.getJSONArray("apps")))
            item != null && path.endsWith("/preresult") -> json(preResult(item))
            item != null -> json(result(item, form(exchange)))
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun json(answer: JSONObject) = answer.toString().toByteArray(Charsets.UTF_8)

    private fun form(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    /** The catalogue's items, with their fields only. */
    private fun catalogue() = JSONArray((0 until contents.length()).map { i ->
        val item = JSONObject(contents.getJSONObject(i).toString())
        item.remove("subMenus")
        item.put("appCode", "SHK")
    })

    private fun subMenus(item: JSONObject) = item.getJSONArray("subMenus").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }

    /** The server-wide show-ad flag, and sub-menu titles, each opening "days" days from today. */
    private fun preResult(item: JSONObject) = JSONObject().put("showAdFlag", data.getString("showAdFlag")).put("subMenus", JSONArray(subMenus(item).map {
        JSONObject().put("subMenuTitle", it.getString("subMenuTitle")).put("openedAt", LocalDate.now().plusDays(it.getLong("days")).toString() + " 00:00:00")
    }))

    /** Each sub-menu's reading, picked by a number from the birthdays' digits, and the item's two images. */
    private fun result(item: JSONObject, profile: Map<String, String>): JSONObject {
        val itemcd = item.getString("itemcd")
        val readings = data.getJSONArray("readings")
        val number = ((profile["birthday"] ?: "") + (profile["targetBirthday"] ?: "")).filter { it.isDigit() }.sumOf { it - '0' }
        val name = (profile["lastNameKana"] ?: "") + (profile["firstNameKana"] ?: "")
        val partner = (profile["targetLastNameKana"] ?: "") + (profile["targetFirstNameKana"] ?: "")
        val who = (if (name == "") "あなた" else name + "さん") + (if (item.getString("person") == "2" && partner != "") "と" + partner + "さん" else "")
        val tarot = itemcd in listOf("free006", "free007", "free008")
        val imageBase = "https://hp-img.vendor.example/dev/app/images/"
        return JSONObject().put("subMenus", JSONArray(subMenus(item).mapIndexed { index, subMenu ->
            val card = (number + index) % 22
            JSONObject().put("id", index).put("title", subMenu.getString("subMenuTitle"))
                .put("body", who + "へ。" + readings.getString((number + index) % readings.length()))
                .put("cardId", card.toString()).put("imageUrl", if (tarot) imageBase + "card/" + card + ".png" else "")
        })).put("images", JSONArray((1..2).map { JSONObject().put("url", imageBase + "result/" + itemcd + "_" + it + ".png") }))
    }

    /** A 48 x 48 square of one colour, picked from the path. */
    private fun placeholderPng(path: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        val colour = 0x404040 or (path.hashCode() and 0xBFBFBF)
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
