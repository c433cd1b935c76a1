/*
 * Builds reverse-route handler references for the geostreams API, one method per endpoint, so code
 * can name a routed action without going through an HTTP request. Each method calls the matching
 * api.Geostreams action with its own arguments and wraps the result in a play.api.mvc.HandlerRef
 * together with a HandlerDef. The HandlerDef records the controller and method names, the runtime
 * classes of the parameters, the HTTP verb, a comments string and the path pattern. Every pattern
 * starts with the shared Routes prefix imported here as _prefix. The methods share no state and
 * can be called in any order.
 */
import Routes.{prefix => _prefix}

package api.ref {

  /**
   * Holds no fields, so one instance can serve every lookup; the HandlerDef receives this instance
   * as its first argument.
   */
  class ReverseGeostreams {

  
    /**
     * The $id<[^/]+> segment matches one or more characters other than a slash, so an id
     * containing a slash cannot fit this pattern, and an empty segment does not match either. The
     * same path also appears under PUT in patchStreamMetadata and under DELETE in deleteStream;
     * only the verb tells these three apart.
     */
    def getStream(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getStream(id), HandlerDef(this, "api.Geostreams", "getStream", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/streams/$id<[^/]+>""")
    )
  
    /**
     * Only time and depth appear in the path pattern; the other eight parameters are absent from
     * it. Depth is declared Double here but is matched as text by [^/]+, for example the segment
     * 2.5. Because of JVM erasure, classOf[Option[String]] and classOf[List[String]] record only
     * Option and List, so the parameter Seq does not keep the String element type.
     */
    def binDatapoints(time:String, depth:Double, raw:Boolean, since:Option[String], until:Option[String], geocode:Option[String], stream_id:Option[String], sensor_id:Option[String], sources:List[String], attributes:List[String]): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.binDatapoints(time, depth, raw, since, until, geocode, stream_id, sensor_id, sources, attributes), HandlerDef(this, "api.Geostreams", "binDatapoints", Seq(classOf[String], classOf[Double], classOf[Boolean], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[List[String]], classOf[List[String]]), "GET", """""", _prefix + """api/geostreams/datapoints/bin/$time<[^/]+>/$depth<[^/]+>""")
    )
  
    /**
     * This method and updateStatisticsSensor both end in /update, but this path has no id segment,
     * so the two patterns cannot match the same URL.
     */
    def updateStatisticsStreamSensor(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.updateStatisticsStreamSensor(), HandlerDef(this, "api.Geostreams", "updateStatisticsStreamSensor", Seq(), "GET", """""", _prefix + """api/geostreams/sensors/update""")
    )
  
    /**
     * Takes no arguments, so the parameter Seq is empty and the pattern is the fixed path
     * api/geostreams/cache.
     */
    def cacheListAction(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.cacheListAction(), HandlerDef(this, "api.Geostreams", "cacheListAction", Seq(), "GET", """""", _prefix + """api/geostreams/cache""")
    )
  
    /**
     * Shares the api/geostreams/sensors path with createSensor; GET selects this search and POST
     * selects creation.
     */
    def searchSensors(geocode:Option[String], sensor_name:Option[String]): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.searchSensors(geocode, sensor_name), HandlerDef(this, "api.Geostreams", "searchSensors", Seq(classOf[Option[String]], classOf[Option[String]]), "GET", """""", _prefix + """api/geostreams/sensors""")
    )
  
    /**
     * Unlike the other methods, this one passes a banner text block as the comments string instead
     * of an empty string. That string is stored in the HandlerDef and has no effect on the verb or
     * the path. The invalidateCache flag is absent from the path pattern.
     */
    def addDatapoint(invalidateCache:Boolean): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.addDatapoint(invalidateCache), HandlerDef(this, "api.Geostreams", "addDatapoint", Seq(classOf[Boolean]), "POST", """ ----------------------------------------------------------------------
 GEOSTREAMS ENDPOINT
 ----------------------------------------------------------------------""", _prefix + """api/geostreams/datapoints""")
    )
  
    /**
     * The id sits between the sensors segment and the fixed streams suffix, so a URL such as
     * api/geostreams/sensors/7/streams maps here, while the same URL without /streams maps to
     * getSensor.
     */
    def getSensorStreams(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getSensorStreams(id), HandlerDef(this, "api.Geostreams", "getSensorStreams", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>/streams""")
    )
  
    def getSensorStatistics(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getSensorStatistics(id), HandlerDef(this, "api.Geostreams", "getSensorStatistics", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>/stats""")
    )
  
    def createStream(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.createStream(), HandlerDef(this, "api.Geostreams", "createStream", Seq(), "POST", """""", _prefix + """api/geostreams/streams""")
    )
  
    /**
     * Takes eleven parameters, the most of any method here. The parameter classes must follow the
     * same order as the arguments, and both lists have eleven entries. Only POST separates this
     * path from addDatapoint.
     */
    def searchDatapoints(operator:String, since:Option[String], until:Option[String], geocode:Option[String], stream_id:Option[String], sensor_id:Option[String], sources:List[String], attributes:List[String], format:String, semi:Option[String], onlyCount:Boolean): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.searchDatapoints(operator, since, until, geocode, stream_id, sensor_id, sources, attributes, format, semi, onlyCount), HandlerDef(this, "api.Geostreams", "searchDatapoints", Seq(classOf[String], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[Option[String]], classOf[List[String]], classOf[List[String]], classOf[String], classOf[Option[String]], classOf[Boolean]), "GET", """""", _prefix + """api/geostreams/datapoints""")
    )
  
    def cacheFetchAction(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.cacheFetchAction(id), HandlerDef(this, "api.Geostreams", "cacheFetchAction", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/cache/$id<[^/]+>""")
    )
  
    /**
     * Has a fixed path with no parameters, like counts and cacheListAction.
     */
    def getConfig(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getConfig(), HandlerDef(this, "api.Geostreams", "getConfig", Seq(), "GET", """""", _prefix + """api/geostreams/config""")
    )
  
    def counts(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.counts(), HandlerDef(this, "api.Geostreams", "counts", Seq(), "GET", """""", _prefix + """api/geostreams/counts""")
    )
  
    /**
     * Uses the PUT verb on the stream path; updateSensorMetadata does the same on the sensor path.
     */
    def patchStreamMetadata(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.patchStreamMetadata(id), HandlerDef(this, "api.Geostreams", "patchStreamMetadata", Seq(classOf[String]), "PUT", """""", _prefix + """api/geostreams/streams/$id<[^/]+>""")
    )
  
    def createSensor(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.createSensor(), HandlerDef(this, "api.Geostreams", "createSensor", Seq(), "POST", """""", _prefix + """api/geostreams/sensors""")
    )
  
    def updateStatisticsSensor(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.updateStatisticsSensor(id), HandlerDef(this, "api.Geostreams", "updateStatisticsSensor", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>/update""")
    )
  
    /**
     * Uses DELETE on the fixed path api/geostreams/dropall. No argument is passed, so the
     * HandlerDef records an empty parameter Seq.
     */
    def deleteAll(): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.deleteAll(), HandlerDef(this, "api.Geostreams", "deleteAll", Seq(), "DELETE", """""", _prefix + """api/geostreams/dropall""")
    )
  
    def searchStreams(geocode:Option[String], stream_name:Option[String]): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.searchStreams(geocode, stream_name), HandlerDef(this, "api.Geostreams", "searchStreams", Seq(classOf[Option[String]], classOf[Option[String]]), "GET", """""", _prefix + """api/geostreams/streams""")
    )
  
    def deleteDatapoint(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.deleteDatapoint(id), HandlerDef(this, "api.Geostreams", "deleteDatapoint", Seq(classOf[String]), "DELETE", """""", _prefix + """api/geostreams/datapoints/$id<[^/]+>""")
    )
  
    def getSensor(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getSensor(id), HandlerDef(this, "api.Geostreams", "getSensor", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>""")
    )
  
    def deleteSensor(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.deleteSensor(id), HandlerDef(this, "api.Geostreams", "deleteSensor", Seq(classOf[String]), "DELETE", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>""")
    )
  
    def deleteStream(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.deleteStream(id), HandlerDef(this, "api.Geostreams", "deleteStream", Seq(classOf[String]), "DELETE", """""", _prefix + """api/geostreams/streams/$id<[^/]+>""")
    )
  
    def updateSensorMetadata(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.updateSensorMetadata(id), HandlerDef(this, "api.Geostreams", "updateSensorMetadata", Seq(classOf[String]), "PUT", """""", _prefix + """api/geostreams/sensors/$id<[^/]+>""")
    )
  
    /**
     * Both ids are optional and absent from the path, so a single fixed GET path covers the cases
     * where none, one or both ids are given.
     */
    def cacheInvalidateAction(sensor_id:Option[String], stream_id:Option[String]): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.cacheInvalidateAction(sensor_id, stream_id), HandlerDef(this, "api.Geostreams", "cacheInvalidateAction", Seq(classOf[Option[String]], classOf[Option[String]]), "GET", """""", _prefix + """api/geostreams/cache/invalidate""")
    )
  
    def updateStatisticsStream(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.updateStatisticsStream(id), HandlerDef(this, "api.Geostreams", "updateStatisticsStream", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/streams/$id<[^/]+>/update""")
    )
  
    /**
     * Shares its path pattern with deleteDatapoint and differs from it only in using GET instead
     * of DELETE.
     */
    def getDatapoint(id:String): play.api.mvc.HandlerRef[_] = new play.api.mvc.HandlerRef(
      api.Geostreams.getDatapoint(id), HandlerDef(this, "api.Geostreams", "getDatapoint", Seq(classOf[String]), "GET", """""", _prefix + """api/geostreams/datapoints/$id<[^/]+>""")
    )
  
  }

}
