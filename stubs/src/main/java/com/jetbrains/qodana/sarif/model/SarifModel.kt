// Stand-in for the SARIF report model of the code-quality tool: the parts of a report that are read, as gson fills them.
package com.jetbrains.qodana.sarif.model

class SarifReport(var runs: MutableList<Run>? = null)

class Run(var results: MutableList<Result>? = null)

class Result(
  var ruleId: String? = null,
  var level: String? = null,
  var message: Message? = null,
  var locations: MutableList<Location>? = null,
  var codeFlows: MutableList<CodeFlow>? = null,
)

class Message(var text: String? = null)

class Location(var physicalLocation: PhysicalLocation? = null, var message: Message? = null)

class PhysicalLocation(var artifactLocation: ArtifactLocation? = null, var region: Region? = null)

class ArtifactLocation(var uri: String? = null, var uriBaseId: String? = null)

class Region(
  var startLine: Int? = null,
  var startColumn: Int? = null,
  var endLine: Int? = null,
  var endColumn: Int? = null,
  var charLength: Int? = null,
)

class CodeFlow(var threadFlows: MutableList<ThreadFlow>? = null)

class ThreadFlow(var locations: MutableList<ThreadFlowLocation>? = null)

class ThreadFlowLocation(var location: Location? = null)
