// Stand-in for Play 2.2's HandlerDef, which no registry serves: it hands on to Play 2.3's.
package api.ref

object HandlerDef {
  def apply(ref: AnyRef, controller: String, method: String, parameterTypes: Seq[Class[_]], verb: String, comments: String,
            path: String) = play.core.Router.HandlerDef(ref.getClass.getClassLoader, "", controller, method, parameterTypes, verb, comments, path)
}
