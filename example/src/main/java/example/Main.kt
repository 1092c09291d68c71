package example

/** The jobs of every area, by the name given as the first argument. */
val jobs: Map<String, (List<String>) -> Unit> = listOf(
  coreJobs,
  profilerJobs,
  gradleJavaeeJobs,
  qodanaJobs,
  kotlinFrontendJobs,
  smallPluginJobs,
  mavenJavaeeJobs,
  securityJobs,
  toolWindowJobs,
).reduce { all, area -> all + area }

fun main(args: Array<String>) {
  val job = jobs[args.firstOrNull()]
  if (job == null) {
    System.err.println("usage: example/run JOB [INPUT...]; jobs: ${jobs.keys.joinToString(" ")}")
    kotlin.system.exitProcess(2)
  }
  job(args.drop(1))
}
