/*
 * Serves the geostreams HTTP API by matching each request against a fixed table of verb, path and
 * handler triples and returning the handler of the first row that matches. Every row's path is
 * prefixed with the mount prefix and "api/geostreams/", and "$name" segments become path
 * parameters. Query-string helpers turn named parameters into optional, list or defaulted values
 * before handing them to the matching Geostreams action.
 */
import play.api.mvc._
import play.core._
import play.core.Router._

/** The route table, tried in order. */
object Routes extends Router.Routes {
  /**
   * Set the prefix before the first request: routeTable is lazy and keeps the prefix it first saw,
   * while documentation rebuilds its paths on every call.
   */
  private var _prefix = "/"
  def setPrefix(prefix: String) { _prefix = prefix }
  def prefix = _prefix

  /**
   * Reads an optional query parameter, so an absent key gives None.
   */
  private def o(key: String)(implicit p: RouteParams) = p.fromQuery[Option[String]](key)
  /**
   * Reads every value of a repeated query parameter, so an absent key gives an empty list.
   */
  private def l(key: String)(implicit p: RouteParams) = p.fromQuery[List[String]](key)
  /**
   * Reads a query parameter and uses the default when it is absent, for example invalidateCache
   * falling back to true.
   */
  private def q[T: QueryStringBindable](key: String, default: T)(implicit p: RouteParams) = p.fromQuery(key, Some(default))
  /**
   * Binds the "$id" path segment as a string and passes it to the action.
   */
  private def byId(action: String => Handler): RouteParams => Handler = p => call(p.fromPath[String]("id"))(action)
  private val g = api.Geostreams

  /**
   * Row order matters because the first match wins: "sensors/update" must stay above
   * "sensors/$id", or "update" would be bound as a sensor id.
   */
  private val table: Seq[(String, String, RouteParams => Handler)] = Seq(
    ("GET", "sensors/update", _ => g.updateStatisticsStreamSensor()),
    ("GET", "cache/invalidate", { implicit p => call(o("sensor_id"), o("stream_id"))(g.cacheInvalidateAction) }),
    ("POST", "sensors", _ => g.createSensor()),
    ("GET", "sensors", { implicit p => call(o("geocode"), o("sensor_name"))(g.searchSensors) }),
    ("GET", "sensors/$id", byId(g.getSensor)),
    ("PUT", "sensors/$id", byId(g.updateSensorMetadata)),
    ("DELETE", "sensors/$id", byId(g.deleteSensor)),
    ("GET", "sensors/$id/streams", byId(g.getSensorStreams)),
    ("GET", "sensors/$id/stats", byId(g.getSensorStatistics)),
    ("GET", "sensors/$id/update", byId(g.updateStatisticsSensor)),
    ("POST", "streams", _ => g.createStream()),
    ("GET", "streams", { implicit p => call(o("geocode"), o("stream_name"))(g.searchStreams) }),
    ("GET", "streams/$id", byId(g.getStream)),
    ("PUT", "streams/$id", byId(g.patchStreamMetadata)),
    ("DELETE", "streams/$id", byId(g.deleteStream)),
    ("GET", "streams/$id/update", byId(g.updateStatisticsStream)),
    ("POST", "datapoints", { implicit p => call(q("invalidateCache", true))(g.addDatapoint) }),
    ("GET", "datapoints", { implicit p => call(q("operator", ""), o("since"), o("until"), o("geocode"), o("stream_id"),
      o("sensor_id"), l("sources"), l("attributes"), q("format", "json"), o("semi"), q("onlyCount", false))(g.searchDatapoints) }),
    ("GET", "datapoints/bin/$time/$depth", { implicit p => call(p.fromPath[String]("time"), p.fromPath[Double]("depth"),
      q("raw", false), o("since"), o("until"), o("geocode"), o("stream_id"), o("sensor_id"), l("sources"), l("attributes"))(g.binDatapoints) }),
    ("GET", "datapoints/$id", byId(g.getDatapoint)),
    ("DELETE", "datapoints/$id", byId(g.deleteDatapoint)),
    ("GET", "cache", _ => g.cacheListAction()),
    ("GET", "cache/$id", byId(g.cacheFetchAction)),
    ("GET", "config", _ => g.getConfig()),
    ("GET", "counts", _ => g.counts()),
    ("DELETE", "dropall", _ => g.deleteAll()))

  /**
   * Inserts a slash only when the prefix lacks one: "/" gives "/api/geostreams/sensors" and "/x"
   * gives "/x/api/geostreams/sensors".
   */
  private def path(p: String) = prefix + (if (prefix.endsWith("/")) "" else "/") + "api/geostreams/" + p
  /**
   * Splits each path into "$word" tokens and the literal runs between them. For example,
   * "/api/geostreams/sensors/$id/streams" gives a static "/api/geostreams/sensors/" part, a
   * dynamic "id" part matching "[^/]+" and a static "/streams" part.
   */
  private lazy val routeTable = table.map { case (verb, p, handler) =>
    (Route(verb, PathPattern("""\$\w+|[^$]+""".r.findAllIn(path(p)).toSeq.map { part =>
      if (part(0) == '$') DynamicPart(part.tail, "[^/]+", true) else StaticPart(part) })), handler) }

  def documentation = table.map { case (verb, p, _) => (verb, path(p), "") }
  /**
   * The view makes the search lazy, so it stops at the first row whose route matches. unlift turns
   * the Option into a partial function that is undefined when no row matches.
   */
  def routes = Function.unlift { rh: RequestHeader => routeTable.view.flatMap { case (r, h) => r.unapply(rh).map(h) }.headOption }
}
