// Stand-in for the deployment platform's plugin API: the members of it that this project calls or overrides.
package com.torrotro.deployit.plugin.api

package inspection {
  trait InspectionContext
}

package services {
  trait Repository
}

package flow {
  import inspection.InspectionContext
  import services.Repository

  trait ITask

  trait ExecutionContext {
    def logOutput(output: String): Unit
    def logError(error: String): Unit
    def logError(error: String, t: Throwable): Unit
    def getAttribute(name: String): AnyRef
    def setAttribute(name: String, value: Any): Unit
    def getInspectionContext(): InspectionContext
    def getRepository(): Repository
    def getTask(): ITask
  }

  sealed trait StepExitCode
  object StepExitCode {
    case object SUCCESS extends StepExitCode
    case object FAIL extends StepExitCode
    case object PAUSE extends StepExitCode
    case object RETRY extends StepExitCode
  }

  /** Serializable, so that a step can be sent to a satellite. */
  trait Step extends Serializable {
    def getOrder(): Int
    def getDescription(): String
    def execute(ctx: ExecutionContext): StepExitCode
  }
}

package reflect {
  import scala.collection.concurrent.TrieMap

  class Descriptor(make: String => AnyRef) {
    def newInstance(id: String): AnyRef = make(id)
  }

  object DescriptorRegistry {
    private val descriptors = TrieMap.empty[String, Descriptor]

    def register(typeName: String, make: String => AnyRef): Unit = descriptors(typeName) = new Descriptor(make)

    def getDescriptor(typeName: String): Descriptor =
      descriptors.getOrElse(typeName, throw new IllegalArgumentException(s"Unknown type $typeName"))
  }
}
