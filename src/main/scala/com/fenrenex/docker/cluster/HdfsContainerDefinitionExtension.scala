/*
 * Adds, through an implicit conversion on ContainerDefinition, two builders that merge HDFS port
 * bindings and environment variables into an existing definition. The master builder also maps
 * fixed ports 9870 and 8088 and, when allowed, SSH port 22 together with the host public key. The
 * common builder adds only the data-node port and the caller's extras.
 */
package com.fenrenex.docker.cluster

import com.fenrenex.wdocker.ContainerDefinition

trait HdfsContainerDefinitionExtension {

  implicit class HdfsNodeConfiguration(containerDef: ContainerDefinition) {

    def withHdfsMasterNodeConfiguration(clusterNode: ClusterNode,
                                        dataNodeHttpPort: Option[Int],
                                        extraPorts: Map[Int, Option[Int]],
                                        extraEnvironmentVariables: Seq[String]
                                       ): ContainerDefinition = {

      val dataNodeEnv = dataNodeHttpPort.map(port => s"SC_DATA_NODE_HTTP_PORT=${port}").map(Seq(_)).getOrElse(Nil)
      // The data-node port is published on the same host port, e.g. Some(9864) gives 9864 ->
      // Some(9864); None adds nothing.
      val dataNodePortMapping: Map[Int, Option[Int]] = dataNodeHttpPort.map(port => Map(port -> Option(port))).getOrElse(Map())

      val masterPortMappings: Map[Int, Option[Int]] = Map(9870 -> Option(9870), 8088->Option(8088))

      // Both conditions must hold, which also keeps the .get below from running on an undefined
      // key.
      val shouldSshBeOpen = (clusterNode.exposePorts && clusterNode.hostPublicKey.isDefined)
      val sshPortMappings: Map[Int, Option[Int]] = if(shouldSshBeOpen) Map(22 -> Option(22)) else Map()
      val sshEnvSeq = if(shouldSshBeOpen) Seq(s"HOST_SSH_PUBLIC_KEY=${clusterNode.hostPublicKey.get}") else Nil

      val envSeq = containerDef.env ++ dataNodeEnv ++ sshEnvSeq ++  extraEnvironmentVariables

      // Map ++ keeps the right-hand value for a repeated container port, so extraPorts override
      // the SSH, master and data-node mappings, which override existing bindings.
      val portsMapping = containerDef.bindPorts.map(p => p._1 -> p._2.hostPort) ++ dataNodePortMapping ++ masterPortMappings ++ sshPortMappings ++ extraPorts

      val finalContainer = containerDef.withPorts(portsMapping.toSeq:_*).withEnv(envSeq:_*)
      finalContainer
    }

    def withHdfsCommonNodeConfiguration(
                                         dataNodeHttpPort: Option[Int],
                                         extraPorts: Map[Int, Option[Int]],
                                         extraEnvironmentVariables: Seq[String]
                                       ): ContainerDefinition = {

      val dataNodeEnv = dataNodeHttpPort.map(port => s"SC_DATA_NODE_HTTP_PORT=${port}").map(Seq(_)).getOrElse(Nil)
      val dataNodePortMapping: Map[Int, Option[Int]] = dataNodeHttpPort.map(port => Map(port -> Option(port))).getOrElse(Map())

      val envSeq = containerDef.env ++ dataNodeEnv ++  extraEnvironmentVariables

      // Later maps win on a repeated container port, so extraPorts override both the data-node
      // mapping and the existing bindings.
      val portsMapping = containerDef.bindPorts.map(p => p._1 -> p._2.hostPort) ++ dataNodePortMapping ++ extraPorts

      val finalContainer = containerDef.withPorts(portsMapping.toSeq:_*).withEnv(envSeq:_*)
      finalContainer
    }

  }
}
