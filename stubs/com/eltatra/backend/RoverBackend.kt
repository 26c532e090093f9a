// Stands in for the app's backend server, which can't be had: answers the RoverApi endpoints in process,
// computed from the request and the data in rover_backend.json (cities with their points, travel maps
// generated per city from the theme list, users with their collections). Collections and view counts
// change with the requests and are kept until the next install().
package com.eltatra.backend

import com.alibaba.fastjson.JSON
import com.cytavel.networking.http.core.HiCall
import com.cytavel.networking.http.core.HiNetwork
import com.cytavel.networking.http.core.HiResponse
import com.eltatra.business.map.model.MapDetailData
import com.eltatra.business.map.model.MediaInfoItem
import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.map.model.PointItem
import com.eltatra.business.model.RoverLatLon
import com.eltatra.business.model.RoverUserInfo
import com.eltatra.business.repo.api.RoverApi
import com.eltatra.business.repo.model.api.PoiKeyWordsSearchRequest
import com.eltatra.business.repo.model.api.RoverCancelDingRequest
import com.eltatra.business.repo.model.api.RoverDingRequest
import com.eltatra.business.repo.model.api.RoverMapSearchRequest
import com.eltatra.business.repo.model.entity.CreateUserInfo
import com.eltatra.business.repo.model.entity.HotPoiDataResult
import com.eltatra.business.repo.model.entity.LabelInfo
import com.eltatra.business.repo.model.entity.RoverDingResult
import com.eltatra.business.repo.model.entity.RoverNavItemResult
import com.eltatra.business.repo.model.entity.RoverXinYuanData
import com.eltatra.business.repo.model.entity.TopicInfo
import com.eltatra.business.repo.model.entity.UserMapItemData
import com.eltatra.business.repo.model.entity.mapsearch.MapSearchResult
import com.eltatra.business.repo.model.entity.mapsearch.OperationPointSimpleItem
import com.eltatra.business.repo.model.entity.track.RoverTrackItem
import com.eltatra.business.repo.model.entity.track.RoverTrackSegmentItem
import com.eltatra.business.repo.model.entity.track.TrackPointRelation
import com.eltatra.business.search.model.DingObjectInfo
import com.eltatra.business.search.model.HomePointSearchResultItem
import com.eltatra.business.search.model.PoiKeywordsData
import com.eltatra.business.search.model.PoiKeywordsResult
import com.eltatra.business.search.model.RoverPointSearchResult
import java.util.Locale
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

class RoverBackend private constructor() : RoverApi {
    class Data {
        var labels: Map<String, String> = emptyMap()
        var themes: List<String> = emptyList()
        var cities: List<City> = emptyList()
        var users: List<User> = emptyList()
    }

    class City {
        var guid = ""
        var name = ""
        var maps = 0
        var points: List<Point> = emptyList()
    }

    class Point {
        var guid = ""
        var city = ""
        var title = ""
        var addr = ""
        var lat = 0.0
        var lon = 0.0
        var labels: List<String> = emptyList()
        var reason = ""
        var n = 0
    }

    class User {
        var id = ""
        var nickName = ""
        var collect: MutableList<String> = ArrayList()
    }

    private class TravelMap(
        val guid: String, val city: City, val title: String, val points: List<Point>,
        val creator: User, val base: Int, val initialViews: Int,
    )

    private val lock = Any()
    private val data = JSON.parseObject(
        javaClass.getResourceAsStream("/com/eltatra/backend/rover_backend.json")!!.use { String(it.readBytes()) },
        Data::class.java)
    private val users = data.users.associateBy { it.id }
    private val points = LinkedHashMap<String, Point>()
    private val maps = LinkedHashMap<String, TravelMap>()
    private val views = HashMap<String, Int>()

    init {
        data.cities.forEach { city ->
            city.points.forEachIndexed { i, p ->
                p.guid = "p-${city.guid}-${i + 1}"
                p.city = city.guid
                points[p.guid] = p
            }
            // Map j: a theme title, 3 to 5 neighbouring points of the city, made-up counts.
            for (j in 0 until city.maps) {
                val round = j / data.themes.size
                val title = city.name + data.themes[j % data.themes.size] + if (round > 0) " ${round + 1}" else ""
                val pts = (0 until 3 + j % 3).map { city.points[(j * 3 + it) % city.points.size] }.distinct()
                val guid = "m-${city.guid}-${j + 1}"
                maps[guid] = TravelMap(guid, city, title, pts, data.users[j % data.users.size],
                    (j * 37 + 11) % 100, (j * 53 + 120) % 900)
            }
        }
    }

    private fun <T> answer(block: () -> HiResponse<T>) = HiCall {
        if (offline) HiResponse.failure(503, "server unavailable") else synchronized(lock) { block() }
    }

    private fun <T> notFound(): HiResponse<T> = HiResponse.failure(404, "not found")

    private fun user(id: String?) = users[id ?: ""]

    /** The owner of an own map ("m-" + user id). */
    private fun userOf(mapId: String?) = user(mapId?.removePrefix("m-"))

    private fun own(u: User) = "m-${u.id}"

    private fun pic(id: String, name: String) = "https://img.example.com/rover/$id/$name"

    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val x = Math.toRadians(lon2 - lon1) * cos(Math.toRadians((lat1 + lat2) / 2))
        val y = Math.toRadians(lat2 - lat1)
        return 6371 * sqrt(x * x + y * y)
    }

    private fun ding(id: String, u: User?) = DingObjectInfo().apply {
        dingFlag = u?.collect?.contains(id) == true
        dingCount = (points[id]?.n ?: maps[id]?.base ?: 0) + users.values.count { id in it.collect }
        dingNum = dingCount
    }

    private fun type(p: Point, u: User?) =
        if (u?.collect?.contains(p.guid) == true) HomePointSearchResultItem.TYPE_MY else 0

    private fun op(p: Point, u: User?) = OperationPoint().apply {
        guid = p.guid
        originGuid = p.guid
        name = p.title
        title = p.title
        subTitle = p.addr
        recommendReason = p.reason
        address = p.addr
        iconPic = pic(p.guid, "icon.png")
        mainPic = pic(p.guid, "1.jpg")
        mediaInfoList = arrayListOf(1, 2).map { i -> MediaInfoItem().apply { mediaUrl = pic(p.guid, "$i.jpg") } }
            .toMutableList()
        lat = p.lat
        lon = p.lon
        objectExtList = p.labels.mapNotNull { data.labels[it] }
        dataType = type(p, u)
        dingObjectInfo = ding(p.guid, u)
    }

    private fun topic(m: TravelMap, u: User?) = TopicInfo().apply {
        guid = m.guid
        coverUrl = pic(m.guid, "cover.jpg")
        mainPic = coverUrl
        showAddress = m.city.name
        topicName = m.title
        title = m.points.joinToString(" · ") { it.title }
        topicDesc = "${m.points.size}个地点"
        initialViewNum = m.initialViews
        viewNum = m.initialViews + (views[m.guid] ?: 0)
        initialCollectionNum = m.base
        createUserInfo = CreateUserInfo().apply {
            nickName = m.creator.nickName
            userPic = pic(m.creator.id, "avatar.png")
        }
        dingObjectInfo = ding(m.guid, u)
        labelInfoList = m.points.flatMap { it.labels }.distinct().map { LabelInfo().apply { labelName = data.labels[it] } }
    }

    private fun userMap(m: TravelMap, u: User?): UserMapItemData {
        val topicInfo = topic(m, u)
        return UserMapItemData().apply {
            guid = m.guid
            mapId = m.guid
            name = m.title
            title = m.title
            coverUrl = topicInfo.coverUrl
            objectType = 6
            viewNum = topicInfo.viewNum
            dingObjectInfo = topicInfo.dingObjectInfo
            topic = topicInfo
        }
    }

    private fun pointItem(p: Point, u: User?, rel: String) = PointItem().apply {
        guid = p.guid
        originGuid = p.guid
        relId = rel
        contentId = p.guid
        contentType = 1
        objectType = 1
        viewType = 0
        name = p.title
        title = p.title
        subTitle = p.reason
        iconPic = pic(p.guid, "icon.png")
        mainPic = pic(p.guid, "1.jpg")
        lat = p.lat
        lon = p.lon
        operationPoint = op(p, u)
        dingObjectInfo = ding(p.guid, u)
    }

    private fun mapCard(m: TravelMap, u: User?) = PointItem().apply {
        guid = m.guid
        relId = m.guid
        objectType = 6
        mapType = 1
        viewType = 1
        name = m.title
        title = m.title
        subTitle = "${m.points.size}个地点"
        iconPic = pic(m.guid, "cover.jpg")
        mainPic = iconPic
        lat = m.points.map { it.lat }.average()
        lon = m.points.map { it.lon }.average()
        dingObjectInfo = ding(m.guid, u)
    }

    private fun find(keyWords: String, city: String?): List<Point> {
        val words = keyWords.split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        return points.values.filter { p ->
            (city.isNullOrEmpty() || p.city == city) &&
                words.all { p.title.contains(it, true) || p.addr.contains(it, true) }
        }
    }

    override fun roverLogin(userId: String, token: String?): HiCall<RoverUserInfo> = answer {
        val u = user(userId) ?: return@answer notFound()
        HiResponse.success(RoverUserInfo().apply { xinYuanData = RoverXinYuanData().apply { guid = own(u) } })
    }

    override fun roverDing(request: RoverDingRequest): HiCall<RoverDingResult> = answer {
        val u = user(request.userId) ?: return@answer HiResponse.failure(401, "not signed in")
        val ids = request.contents.mapNotNull { it.objectId }
        if (ids.isEmpty() || ids.any { it !in points && it !in maps }) return@answer notFound()
        ids.filter { it !in u.collect }.forEach { u.collect.add(it) }
        HiResponse.success(RoverDingResult().apply { mapId = own(u) })
    }

    override fun roverCancelDing(request: RoverCancelDingRequest): HiCall<Any> = answer {
        val u = user(request.userId) ?: return@answer HiResponse.failure(401, "not signed in")
        val ids = request.objects.mapNotNull { it.objectId }
        if (ids.isEmpty() || ids.any { it !in points && it !in maps }) return@answer notFound()
        u.collect.removeAll(ids)
        HiResponse.success(true)
    }

    /** action 5: the map was opened, which counts a view. */
    override fun roverMapAction(objectType: Int, action: Int, mapId: String): HiCall<Any> = answer {
        if (mapId !in maps) return@answer notFound()
        if (action == 5) views[mapId] = (views[mapId] ?: 0) + 1
        HiResponse.success(true)
    }

    override fun searchKeyWords(request: PoiKeyWordsSearchRequest): HiCall<PoiKeywordsResult> = answer {
        val u = userOf(request.mapId)
        val found = maps.values.filter { request.objectTypes?.contains(6) == true && it.city.guid == request.frontCityGuid }
        val size = max(1, request.pageSize)
        HiResponse.success(PoiKeywordsResult().apply {
            pageCount = (found.size + size - 1) / size
            data = found.drop(max(0, request.pageNum - 1) * size).take(size)
                .map { m -> PoiKeywordsData().apply { topic = topic(m, u) } }
        })
    }

    override fun searchKeyWordList(keyWords: String, cityGuid: String, userMapId: String?): HiCall<PoiKeywordsResult> =
        answer {
            val u = userOf(userMapId)
            val found = find(keyWords, cityGuid)
            HiResponse.success(PoiKeywordsResult().apply {
                pageCount = if (found.isEmpty()) 0 else 1
                data = found.map { p -> PoiKeywordsData().apply { operationPoint = op(p, u) } }
            })
        }

    override fun searchPoints(
        keyWords: String, cityCode: String?, userMapId: String?, lat: Double?, lon: Double?,
    ): HiCall<RoverPointSearchResult> = answer {
        val u = userOf(userMapId)
        var found = find(keyWords, cityCode)
        if (lat != null && lon != null) found = found.sortedBy { km(lat, lon, it.lat, it.lon) }
        HiResponse.success(RoverPointSearchResult().apply {
            homePointSearchItemList = found.map { p ->
                HomePointSearchResultItem().apply {
                    type = type(p, u)
                    guid = p.guid
                    name = p.title
                    address = p.addr
                    this.lat = p.lat
                    this.lon = p.lon
                    dingObjectInfo = ding(p.guid, u)
                    operationPoint = op(p, u)
                }
            }
        })
    }

    override fun searchMap(request: RoverMapSearchRequest): HiCall<MapSearchResult> = answer {
        val leftTop = request.leftTop
        val rightBottom = request.rightBottom
        if (leftTop == null || rightBottom == null) return@answer HiResponse.failure(400, "no bounds")
        val u = userOf(request.mapId)
        val labels = request.labelIdList.orEmpty()
        val found = points.values.filter { p ->
            p.lat in min(leftTop.lat, rightBottom.lat)..max(leftTop.lat, rightBottom.lat) && p.lon in min(leftTop.lon, rightBottom.lon)..max(leftTop.lon, rightBottom.lon) &&
                (labels.isEmpty() || p.labels.any { it in labels }) &&
                (!request.isQueryCollect || u?.collect?.contains(p.guid) == true)
        }
        HiResponse.success(MapSearchResult().apply {
            // No points: the list is left out, as the tab expects (it then shows the city markers).
            operationPointSimpleList = found.takeIf { it.isNotEmpty() }?.map { p ->
                OperationPointSimpleItem().apply {
                    guid = p.guid
                    title = p.title
                    recommendReason = p.reason
                    mainPic = pic(p.guid, "1.jpg")
                    iconPic = pic(p.guid, "icon.png")
                    lat = p.lat
                    lon = p.lon
                }
            }
            userMapList = maps.values.filter { m -> m.points.any { it in found } }.map { userMap(it, u) }
        })
    }

    /** A travel map, or a user's own map ("m-u1001") whose items are that user's collection. */
    override fun queryMapDetail(mapId: String, userMapId: String?): HiCall<MapDetailData> = answer {
        val u = userOf(userMapId)
        val owner = userOf(mapId)
        val m = maps[mapId]
        val list = when {
            owner != null -> owner.collect.mapNotNull { id ->
                points[id]?.let { pointItem(it, u, id) } ?: maps[id]?.let { mapCard(it, u) }
            }
            m != null -> listOf(mapCard(m, u)) + m.points.mapIndexed { i, p -> pointItem(p, u, "${m.guid}-${i + 1}") }
            else -> return@answer notFound()
        }
        HiResponse.success(MapDetailData().apply {
            mapType = if (m != null) 1 else 0
            pointList = ArrayList(list)
            if (list.isNotEmpty()) {
                val lats = list.map { it.lat!! }
                val lons = list.map { it.lon!! }
                lat = lats.average()
                lon = lons.average()
                val span = max(lats.max() - lats.min(), lons.max() - lons.min())
                scaleNum = min(15.0, log2(300 / max(span, 0.01))).toFloat()
            }
        })
    }

    /** One track item per point of a travel map, each with the walk segment from the point before. */
    override fun queryMapTrackList(mapId: String, userMapId: String?): HiCall<List<RoverTrackItem>> = answer {
        if (userOf(mapId) != null) return@answer HiResponse.success(emptyList())
        val m = maps[mapId] ?: return@answer notFound()
        val u = userOf(userMapId)
        var total = 0.0
        HiResponse.success(m.points.mapIndexed { i, p ->
            val prev = m.points.getOrNull(i - 1)
            val segmentKm = prev?.let { km(it.lat, it.lon, p.lat, p.lon) } ?: 0.0
            total += segmentKm
            RoverTrackItem().apply {
                guid = "t-${m.guid}-${i + 1}"
                relId = "${m.guid}-${i + 1}"
                originGuid = p.guid
                name = p.title
                mainPic = pic(p.guid, "1.jpg")
                recommendReason = p.reason
                overallLength = String.format(Locale.US, "%.1fkm", segmentKm)
                tourTime = "${(segmentKm * 12).roundToInt()}分钟"
                totalTime = "${(total * 12).roundToInt()}分钟"
                dingObjectInfo = ding(p.guid, u)
                trackSegmentList = listOfNotNull(prev).map { from ->
                    RoverTrackSegmentItem().apply {
                        roverPosList = listOf(from, p).map { RoverLatLon().apply { lat = it.lat; lon = it.lon } }
                        polyLineColor = COLORS[i % COLORS.size]
                        trackPointRelationList = listOf(from, p).map { TrackPointRelation().apply { operationPoint = op(it, u) } }
                    }
                }
            }
        })
    }

    override fun queryOperationPoint(guid: String, userMapId: String?): HiCall<OperationPoint> = answer {
        points[guid]?.let { HiResponse.success(op(it, userOf(userMapId))) } ?: notFound()
    }

    override fun queryNavItemList(type: Int, cityCode: String): HiCall<RoverNavItemResult> = answer {
        if (data.cities.none { it.guid == cityCode }) return@answer notFound()
        HiResponse.success(RoverNavItemResult().apply { navbarItemList = emptyList() })
    }

    /** The city's points, most collected first. */
    override fun queryHotPoiList(cityCode: String): HiCall<HotPoiDataResult> = answer {
        if (data.cities.none { it.guid == cityCode }) return@answer notFound()
        HiResponse.success(HotPoiDataResult().apply {
            operationPointList = points.values.filter { it.city == cityCode }
                .sortedByDescending { ding(it.guid, null).dingCount }.map { op(it, null) }
        })
    }

    companion object {
        private val COLORS = listOf("#FF6A3D", "#3D8BFF", "#2BB673")

        /** Tests set this to make every endpoint answer a server error (503); install() clears it. */
        @Volatile
        var offline = false

        /** Starts a fresh server (data as in the JSON) and registers it for HiNetwork.create(RoverApi). */
        fun install() {
            offline = false
            HiNetwork.register(RoverApi::class.java, RoverBackend())
        }
    }
}
