/*
 * Keeps sensors, streams, datapoints and cached search answers in mutable maps and exposes them as
 * JSON actions. Every action runs through answer, which holds the object's lock and turns any Fail
 * thrown by a helper into its error response, so validation can abort from any depth. Adding a
 * datapoint copies its stream's sensor_id onto it and, by default, drops the cached answers it
 * could change. Statistics are written into sensors and streams only when an update action runs,
 * and deletions cascade from sensors to streams and from streams to datapoints.
 */
package api

import com.typesafe.config.{ConfigFactory, ConfigRenderOptions}
import java.awt.geom.Path2D
import play.api.libs.json._
import play.api.mvc._
import scala.collection.mutable
import scala.util.Try

/** Sensors, streams, datapoints and the cache of searches, kept in memory in insertion order. */
object Geostreams extends Controller {
  /**
   * Carries a finished error response; fail throws it and answer catches it.
   */
  private case class Fail(answer: Result) extends Exception
  /**
   * Stores a search answer together with the raw query and the sensor and stream filters, which
   * invalidate reads.
   */
  private case class Kept(query: String, sensor: Option[String], stream: Option[String], answer: Result)

  private type Kind = mutable.Map[String, JsObject]
  /**
   * One counter serves sensors, streams, datapoints and the cache, so ids never repeat across
   * kinds. deleteAll does not reset it.
   */
  private var last = 0
  private val sensors, streams, datapoints = mutable.LinkedHashMap[String, JsObject]()
  private val cache = mutable.LinkedHashMap[String, Kept]()
  private lazy val config = ConfigFactory.load().getConfig("geostream")

  private def fail(status: Int, message: String) = throw Fail(Status(status)(Json.obj("message" -> message)))
  /**
   * The lock serialises every action over the shared maps. Only Fail is caught; any other
   * exception propagates.
   */
  private def answer(f: => Result) = synchronized { try f catch { case Fail(failed) => failed } }
  private def act(f: => Result) = Action(answer(f))
  /**
   * The JSON body parser rejects a non-JSON body before f runs.
   */
  private def actOn(f: JsValue => Result) = Action(parse.json)(request => answer(f(request.body)))

  private def nextId() = { last += 1; last.toString }
  private def text(o: JsValue, field: String) = (o \ field).asOpt[String]
  private def place(o: JsValue) = (o \ "geometry" \ "coordinates").asOpt[Seq[Double]]
  private def props(o: JsValue) = (o \ "properties").asOpt[JsObject].getOrElse(Json.obj())
  /**
   * getOrElse evaluates its argument only when the id is absent, so the 404 is thrown only for
   * missing ids.
   */
  private def find[T](kind: mutable.Map[String, T], id: String) = kind.getOrElse(id, fail(404, s"$id not found"))
  private def of(kind: Kind, field: String, id: String) = kind.values.filter(text(_, field).contains(id)).toSeq
  /**
   * Calls find first so that an unknown id gives 404 instead of a silent success.
   */
  private def remove(kind: Kind, id: String) = { find(kind, id); kind -= id; Ok(Json.obj("status" -> "OK")) }
  /**
   * Removes entries in place and gives no error when nothing matches.
   */
  private def drop(kind: Kind, field: String, id: String) = kind.retain((_, o) => !text(o, field).contains(id))

  /**
   * Requires each of texts to be a string field and each of objects to be a JSON object. Text
   * fields are checked first, so a body missing both name and geometry fails with "name is
   * required".
   */
  private def need(body: JsValue, texts: Seq[String], objects: String*) = {
    val o = body.asOpt[JsObject].getOrElse(fail(400, "the body must be a JSON object"))
    (texts.filter(text(o, _).isEmpty) ++ objects.filter(f => (o \ f).asOpt[JsObject].isEmpty)).foreach(f => fail(400, s"$f is required"))
    o
  }
  private def add(kind: Kind, o: JsObject) = {
    // The generated id goes on the right of ++, so it overrides any id the client sent. The
    // response holds only the id.
    val id = nextId(); kind(id) = o ++ Json.obj("id" -> id); Ok(Json.obj("id" -> id))
  }
  private def merge(kind: Kind, id: String, body: JsValue) = {
    // Merges the whole body into properties, with body keys winning: {"unit":"C"} updated with
    // {"unit":"F","d":1} becomes {"unit":"F","d":1}.
    val o = find(kind, id); kind(id) = o ++ Json.obj("properties" -> (props(o) ++ need(body, Nil))); Ok(kind(id))
  }

  /**
   * Reads the geocode as lat,lon corners: "40,-89,42,-89,42,-87" traces a triangle. Fewer than six
   * numbers, an odd count, or a non-number gives 400.
   */
  private def polygon(geocode: Option[String]) = geocode.map { g =>
    val numbers = g.split(",").map(n => Try(n.trim.toDouble).getOrElse(fail(400, s"geocode: $n is not a number")))
    if (numbers.length < 6 || numbers.length % 2 != 0) fail(400, "geocode needs three or more corners lat,lon")
    val shape = new Path2D.Double
    shape.moveTo(numbers(0), numbers(1))
    numbers.drop(2).grouped(2).foreach(corner => shape.lineTo(corner(0), corner(1)))
    shape
  }
  /**
   * Coordinates are read as lon,lat while the polygon uses lat as x, hence p(1), p(0). With no
   * area every object passes; with an area, an object without coordinates fails.
   */
  private def inside(o: JsValue, area: Option[Path2D]) = area.forall(a => place(o).exists(p => a.contains(p(1), p(0))))
  private def search(kind: Kind, geocode: Option[String], name: Option[String]) = act {
    val area = polygon(geocode)
    // The name filter is a substring match, so "nor" finds "north".
    Ok(JsArray(kind.values.filter(o => name.forall(n => text(o, "name").exists(_.contains(n))) && inside(o, area)).toSeq))
  }

  def createSensor() = actOn(body => add(sensors, need(body, Seq("name"), "geometry")))
  def getSensor(id: String) = act(Ok(find(sensors, id)))
  def searchSensors(geocode: Option[String], sensor_name: Option[String]) = search(sensors, geocode, sensor_name)
  def updateSensorMetadata(id: String) = actOn(merge(sensors, id, _))
  /**
   * Removes streams and datapoints naming this sensor before the sensor itself. Cached answers are
   * left in place.
   */
  def deleteSensor(id: String) = act { drop(streams, "sensor_id", id); drop(datapoints, "sensor_id", id); remove(sensors, id) }
  def getSensorStreams(id: String) = act { find(sensors, id); Ok(JsArray(of(streams, "sensor_id", id))) }

  def createStream() = actOn { body =>
    val o = need(body, Seq("name", "sensor_id"), "geometry")
    if (!text(o, "sensor_id").exists(sensors.contains)) fail(400, "sensor_id names no sensor")
    add(streams, o)
  }
  def getStream(id: String) = act(Ok(find(streams, id)))
  def searchStreams(geocode: Option[String], stream_name: Option[String]) = search(streams, geocode, stream_name)
  def patchStreamMetadata(id: String) = actOn(merge(streams, id, _))
  def deleteStream(id: String) = act { drop(datapoints, "stream_id", id); remove(streams, id) }

  def addDatapoint(invalidateCache: Boolean) = actOn { body =>
    val o = need(body, Seq("start_time", "stream_id"), "geometry", "properties")
    // Rejects the datapoint unless stream_id names a stored stream.
    val stream = text(o, "stream_id").flatMap(streams.get).getOrElse(fail(400, "stream_id names no stream"))
    val sensor = text(stream, "sensor_id")
    if (invalidateCache) invalidate(sensor, text(o, "stream_id"))
    // end_time defaults to start_time, and sensor_id is copied from the stream so that sensor
    // filters can match datapoints directly.
    add(datapoints, o ++ Json.obj("end_time" -> text(o, "end_time").orElse(text(o, "start_time")), "sensor_id" -> sensor))
  }
  def getDatapoint(id: String) = act(Ok(find(datapoints, id)))
  def deleteDatapoint(id: String) = act(remove(datapoints, id))

  private def filter(since: Option[String], until: Option[String], geocode: Option[String], stream_id: Option[String],
                     sensor_id: Option[String], sources: List[String], attributes: List[String]) = {
    val area = polygon(geocode)
    datapoints.values.toSeq.filter { d =>
      // Times compare as strings, so since "2025-06" admits "2025-07-01" because the prefix sorts
      // lower.
      since.forall(s => text(d, "start_time").exists(_ >= s)) && until.forall(u => text(d, "end_time").exists(_ <= u)) &&
        inside(d, area) && stream_id.forall(text(d, "stream_id").contains) && sensor_id.forall(text(d, "sensor_id").contains) &&
        (sources.isEmpty || text(props(d), "source").exists(sources.contains))
    }.flatMap { d =>
      // When attributes are given, only those properties are kept, and a datapoint left with none
      // is dropped.
      val kept = JsObject(props(d).fields.filter(f => attributes.contains(f._1)))
      if (attributes.isEmpty) Some(d) else if (kept.fields.isEmpty) None else Some(d ++ Json.obj("properties" -> kept))
    }
  }
  /**
   * Averages each property's numeric values by name and sorts names alphabetically; non-numeric
   * values are skipped, and a name with none is omitted. For example, temp values 10 and 20 give
   * 15.0.
   */
  private def means(ds: Seq[JsObject]) = JsObject(ds.flatMap(props(_).fields).groupBy(_._1).toSeq.sortBy(_._1).flatMap {
    case (name, values) => val numbers = values.flatMap(_._2.asOpt[Double])
      if (numbers.isEmpty) None else Some(name -> JsNumber(numbers.sum / numbers.size))
  })
  private def csv(rows: Seq[JsObject]) = {
    // Columns are top-level string and number fields in first-seen order, followed by property
    // names. A cell holding a comma, quote or newline is quoted, with its inner quotes doubled.
    val top = rows.flatMap(_.fields.collect { case (k, _: JsString | _: JsNumber) => k }).distinct
    val names = rows.flatMap(props(_).keys).distinct
    def cell(v: JsValue) = {
      val s = v match { case JsString(t) => t case _: JsUndefined => "" case _ => Json.stringify(v) }
      if (s.exists(",\"\n".contains(_))) "\"" + s.replace("\"", "\"\"") + "\"" else s
    }
    ((top ++ names).mkString(",") +: rows.map(r => (top.map(r \ _) ++ names.map(props(r) \ _)).map(cell).mkString(",")))
      .map(_ + "\n").mkString
  }
  def searchDatapoints(operator: String, since: Option[String], until: Option[String], geocode: Option[String],
                       stream_id: Option[String], sensor_id: Option[String], sources: List[String], attributes: List[String],
                       format: String, semi: Option[String], onlyCount: Boolean) = Action { request => answer {
    // The lookup uses the exact raw query string and happens before any validation, so a repeated
    // query returns the stored answer unchanged.
    cache.values.find(_.query == request.rawQueryString).map(_.answer).getOrElse {
      val months = semi.map(s => Try(config.getIntList("semi." + s)).getOrElse(fail(400, s"unknown season $s")))
      val found = filter(since, until, geocode, stream_id, sensor_id, sources, attributes)
        .filter(d => months.forall(_.contains(text(d, "start_time").get.substring(5, 7).toInt)))
      val rows = operator match {
        case "" => found.sortBy(text(_, "start_time"))
        case "averages" => found.map(text(_, "stream_id")).distinct.map { s =>
          val ds = found.filter(text(_, "stream_id") == s)
          Json.obj("stream_id" -> s, "count" -> ds.size, "properties" -> means(ds))
        }
        case _ => fail(400, s"unknown operator $operator")
      }
      // Format is checked only after the rows are built, so an unknown operator is reported first.
      if (format != "json" && format != "csv") fail(400, s"unknown format $format")
      // The count is of filtered datapoints, not of averaged rows, and count answers are never
      // cached.
      if (onlyCount) Ok(Json.obj("count" -> found.size)) else {
        val answer = if (format == "csv") Ok(csv(rows)).as("text/csv") else Ok(JsArray(rows))
        cache(nextId()) = Kept(request.rawQueryString, sensor_id, stream_id, answer)
        answer
      }
    }
  }}
  def binDatapoints(time: String, depth: Double, raw: Boolean, since: Option[String], until: Option[String],
                    geocode: Option[String], stream_id: Option[String], sensor_id: Option[String], sources: List[String],
                    attributes: List[String]) = act {
    // Maps each unit to a start_time prefix length: "month" keeps 7 characters, as in "2025-03".
    val length = Map("year" -> 4, "month" -> 7, "day" -> 10, "hour" -> 13).getOrElse(time, fail(400, s"unknown time $time"))
    // Written as a negation so that NaN is rejected as well as zero and negatives.
    if (!(depth > 0)) fail(400, "depth must be above 0")
    // Depth is the third coordinate, or 0 when absent, floored to a multiple of the bin size:
    // depth 3 with size 2 gives 2.0 and depth 1 gives 0.0. Bins sort by label, then depth.
    val bins = filter(since, until, geocode, stream_id, sensor_id, sources, attributes).groupBy { d =>
      (text(d, "start_time").get.take(length), math.floor(place(d).flatMap(_.lift(2)).getOrElse(0.0) / depth) * depth)
    }.toSeq.sortBy(_._1)
    Ok(JsArray(bins.map { case ((label, binDepth), ds) =>
      Json.obj("label" -> label, "depth" -> binDepth, "count" -> ds.size, "averages" -> means(ds)) ++
        (if (raw) Json.obj("datapoints" -> ds) else Json.obj())
    }))
  }

  /** Removes each kept answer but those whose query names another sensor or another stream. */
  private def invalidate(sensor: Option[String], stream: Option[String]) = {
    // An entry survives only if it filters on a different sensor or a different stream. Adding a
    // datapoint to stream 2 of sensor 1 removes unfiltered entries and those for sensor 1 or
    // stream 2, but keeps one for stream 5. Returns the number removed.
    val gone = cache.filter { case (_, k) => !sensor.exists(s => k.sensor.exists(_ != s)) && !stream.exists(s => k.stream.exists(_ != s)) }
    cache --= gone.keys
    gone.size
  }
  def cacheListAction() = act(Ok(JsArray(cache.toSeq.map { case (id, k) => Json.obj("id" -> id, "query" -> k.query) })))
  def cacheFetchAction(id: String) = act(find(cache, id).answer)
  def cacheInvalidateAction(sensor_id: Option[String], stream_id: Option[String]) =
    act(Ok(Json.obj("removed" -> invalidate(sensor_id, stream_id))))

  /**
   * Times are compared as sorted strings, and parameters lists the distinct property names.
   */
  private def statistics(ds: Seq[JsObject]) = Json.obj(
    "min_start_time" -> ds.flatMap(text(_, "start_time")).sorted.headOption,
    "max_end_time" -> ds.flatMap(text(_, "end_time")).sorted.lastOption,
    "parameters" -> ds.flatMap(props(_).keys).distinct.sorted, "count" -> ds.size)
  /**
   * Writes fresh statistics into the stored object and returns the updated object.
   */
  private def store(kind: Kind, field: String, id: String) = {
    kind(id) = find(kind, id) ++ Json.obj("statistics" -> statistics(of(datapoints, field, id))); kind(id)
  }
  private def storeSensor(id: String) = {
    // Refreshes each of the sensor's streams before the sensor itself.
    of(streams, "sensor_id", id).foreach(s => store(streams, "stream_id", text(s, "id").get))
    store(sensors, "sensor_id", id)
  }
  def updateStatisticsStream(id: String) = act(Ok(store(streams, "stream_id", id)))
  def updateStatisticsSensor(id: String) = act(Ok(storeSensor(id)))
  def updateStatisticsStreamSensor() = act {
    // toList copies the keys first because storeSensor writes back into sensors while the loop
    // runs.
    sensors.keys.toList.foreach(storeSensor)
    Ok(Json.obj("sensors" -> sensors.size, "streams" -> streams.size))
  }
  /**
   * Computes statistics on request without storing them on the sensor.
   */
  def getSensorStatistics(id: String) = act { find(sensors, id); Ok(Json.obj("id" -> id) ++ statistics(of(datapoints, "sensor_id", id))) }

  def counts() = act(Ok(Json.obj("sensors" -> sensors.size, "streams" -> streams.size, "datapoints" -> datapoints.size)))
  def getConfig() = act(Ok(Json.parse(config.root.render(ConfigRenderOptions.concise))))
  def deleteAll() = act { sensors.clear(); streams.clear(); datapoints.clear(); cache.clear(); Ok(Json.obj("status" -> "OK")) }
}
