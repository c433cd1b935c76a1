/*
 * Runs the API end to end with JUnit by passing Play fake requests through Routes.routes with the
 * default "/" prefix, and compares each response rendered as "status body". Every test first calls
 * dropall to empty the store. Ids are not reset, so tests read ids from responses instead of
 * assuming them.
 */
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.mvc.EssentialAction
import play.api.test._
import play.api.test.Helpers._

class GeostreamsTest {
  /**
   * Every request, even GET, carries a JSON body; a path with no matching route makes the partial
   * function throw.
   */
  def run(method: String, path: String, body: JsValue = Json.obj()) = {
    val request = FakeRequest(method, "/api/geostreams/" + path).withJsonBody(body)
    val result = call(Routes.routes(request).asInstanceOf[EssentialAction], request)
    status(result) + " " + contentAsString(result)
  }
  def add(kind: String, name: String, coordinates: Double*)(fields: (String, Json.JsValueWrapper)*) =
    run("POST", kind, Json.obj("name" -> name, "geometry" -> Json.obj("coordinates" -> coordinates)) ++ Json.obj(fields: _*)).split('"')(3)
  /**
   * Keeps just the status code and its space, such as "404 ", per path.
   */
  def codes(paths: String*) = paths.map(run("GET", _).take(4)).mkString

  @Before def dropAll() { run("DELETE", "dropall") }

  @Test def countsThroughReverseRouterAndRoutes() {
    // Calls counts through api.ref.ReverseGeostreams instead of the route table, then checks that
    // sensors/update on an empty store reports zero sensors and streams.
    val counts = new api.ref.ReverseGeostreams().counts().handler.asInstanceOf[EssentialAction]
    assertEquals("{\"sensors\":0,\"streams\":0,\"datapoints\":0}", contentAsString(call(counts, FakeRequest())))
    assertEquals("200 {\"sensors\":0,\"streams\":0}", run("GET", "sensors/update"))
  }

  @Test def sensorsAndStreams() {
    val north = add("sensors", "north", -88, 41)()
    add("sensors", "south", -88, 39)()
    add("streams", "s", 0, 0)("sensor_id" -> north)
    // The triangle spans latitudes 40 to 42 and longitudes -89 to -87, so north at latitude 41 is
    // inside and south at 39 is outside.
    val found = run("GET", "sensors?geocode=40,-89,42,-89,42,-87")
    assert(found.contains("north") && !found.contains("south"))
    assert(run("PUT", "sensors/" + north, Json.obj("unit" -> "C")).endsWith("\"properties\":{\"unit\":\"C\"}}"))
    assert(run("GET", s"sensors/$north/streams").contains("\"sensor_id\":\"" + north))
    run("DELETE", "sensors/" + north)
    assertEquals("200 {\"sensors\":1,\"streams\":0,\"datapoints\":0}", run("GET", "counts"))
    // Expects 404 for the deleted sensor, 400 for a geocode of only four numbers, and 400 for a
    // corner that is not a number.
    assertEquals("404 400 400 ", codes("sensors/" + north, "sensors?geocode=1,2,3,4", "sensors?geocode=1,2,3,4,5,x"))
    assertEquals("sensor_id names no sensor", add("streams", "s")("sensor_id" -> north))
    // The sensor lacks geometry, so creation fails with 400.
    assertEquals("400 ", run("POST", "sensors", Json.obj("name" -> "x")).take(4))
  }

  @Test def datapointsBinsCacheAndStatistics() {
    val stream = add("streams", "s")("sensor_id" -> add("sensors", "a")())
    def point(time: String, depth: Double, temp: Int) =
      add("datapoints", "p", 0, 0, depth)("start_time" -> time, "stream_id" -> stream, "properties" -> Json.obj("temp" -> temp))
    point("2025-03-01", 1, 10); point("2025-03-02", 3, 20); point("2025-07-01", 1, 40)
    // Expects the spring season to hold March but not July, so the two March temperatures average
    // to 15.0.
    assertEquals(s"""200 [{"stream_id":"$stream","count":2,"properties":{"temp":15.0}}]""", run("GET", "datapoints?operator=averages&semi=spring"))
    assert(run("GET", "datapoints?format=csv&since=2025-06").startsWith("200 name,start_time,stream_id,end_time,sensor_id,id,temp\np,2025-07-01,"))
    // With bins of 2, the March points at depths 1 and 3 fall into bins 0.0 and 2.0, one point
    // each.
    assert(run("GET", "datapoints/bin/month/2").contains("\"label\":\"2025-03\",\"depth\":2.0,\"count\":1"))
    assert(run("GET", "cache").contains("format=csv&since=2025-06"))
    // invalidateCache defaults to true and both cached queries are unfiltered, so this addition
    // empties the cache.
    point("2025-08-01", 0, 0)
    assertEquals("200 []", run("GET", "cache"))
    assert(run("GET", "sensors/update") + run("GET", "streams/" + stream) endsWith "\"count\":4}}")
    // Expects 400 for an unknown season, operator, format or time unit, a zero depth and a depth
    // that is not a number.
    assertEquals("400 " * 6, codes(Seq("?semi=x", "?operator=x", "?format=x", "/bin/week/1", "/bin/year/0", "/bin/year/abc").map("datapoints" + _): _*))
    assertEquals("start_time is required", add("datapoints", "p")("stream_id" -> stream))
  }
}
