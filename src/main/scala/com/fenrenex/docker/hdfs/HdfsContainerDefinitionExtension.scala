/*
 * Adds two builders to ContainerDefinition, through an implicit wrapper, that merge HDFS ports and
 * environment settings into a definition. Both keep the existing environment and bound ports, then
 * append an optional data-node HTTP port and the caller's extras. The master variant also adds
 * ports 9870 and 8088 and the cluster node's SSH settings.
 */
package com.fenrenex.docker.hdfs

import com.fenrenex.docker.cluster.ClusterNode
import com.fenrenex.wdocker.ContainerDefinition

trait HdfsContainerDefinitionExtension {
  implicit class HdfsNodeConfiguration(containerDef: ContainerDefinition) {

    def withHdfsMasterNodeConfiguration(clusterNode: ClusterNode,
                                        dataNodeHttpPort: Option[Int],
                                        extraPorts: Map[Int, Int],
                                        extraEnvironmentVariables: Seq[String]) = {

      // Some(9864) yields the single entry SC_DATA_NODE_HTTP_PORT=9864 and a 9864 to 9864 port
      // mapping; None adds nothing to either.
      val dataNodeEnv = dataNodeHttpPort.map(port => s"SC_DATA_NODE_HTTP_PORT=$port").map(_ :: Nil).getOrElse(Nil)

      val dataNodePortMapping = dataNodeHttpPort.map(port => Map(port -> port)).getOrElse(Map())

      val masterPortMappings = Map(9870 -> 9870 , 8088 -> 8088)

      val envSeq = containerDef.env ++ dataNodeEnv ++ clusterNode.sshEnvVariables ++ extraEnvironmentVariables

      val portsMapping =
        // Each existing binding becomes container port to host port, falling back to the container
        // port when no host port is set.
        containerDef
          .bindPorts
          .map(p => p._1 -> p._2.hostPort.getOrElse(p._1)) ++ dataNodePortMapping ++ masterPortMappings++ clusterNode.sshPortMappings ++ extraPorts

      containerDef.withPorts(portsMapping.toSeq: _*).withEnv(envSeq: _*)
    }

    def withHdfsCommonNodeConfiguration(dataNodeHttpPort: Option[Int], extraPorts: Map[Int, Int],
                                        extraEnvironmentVariables: Seq[String]): ContainerDefinition = {
      // The data-node handling matches the master variant, but no SSH settings or fixed master
      // ports are added.
      val dataNodeEnv = dataNodeHttpPort.map(port => s"SC_DATA_NODE_HTTP_PORT=$port").map(_ :: Nil).getOrElse(Nil)

      val dataNodePortMapping = dataNodeHttpPort.map(port => Map(port -> port)).getOrElse(Map())

      val envSeq = containerDef.env ++ dataNodeEnv ++ extraEnvironmentVariables

      val portsMapping =
        containerDef
          .bindPorts
          .map(p => p._1 -> p._2.hostPort.getOrElse(p._1)) ++ dataNodePortMapping ++ extraPorts

      containerDef.withPorts(portsMapping.toSeq: _*).withEnv(envSeq: _*)
    }
  }
}
