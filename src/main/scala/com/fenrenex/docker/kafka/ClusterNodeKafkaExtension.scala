/*
 * Turns a ClusterNode, through an implicit extension, into a container definition for a Kafka
 * node. kafkaNodeDefinition starts from the node's base container definition and merges the port
 * maps from controllerPorts and brokerPorts into it. It then adds environment variables that
 * describe this node, its peers and whether it is the controller, followed by the image's extra
 * environment parameters.
 */
package com.fenrenex.docker.kafka

import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.docker.hdfs.HdfsContainerDefinitionExtension
import com.fenrenex.wdocker.ContainerDefinition

trait ClusterNodeKafkaExtension extends HdfsContainerDefinitionExtension {

  /**
   * Default image attributes used when kafkaNodeDefinition is called without arguments.
   */
  private val kafkaContainerImageAttributes:ContainerImageAttributes =
    ContainerImageAttributes(
      Option("fenrenex"),
      "sbt-kafka-node",
      "0.0.1",
      Option("kuser"), Nil
    )

  implicit class CnKafkaExtension(clusterNode:ClusterNode) {

    /**
     * Gives one controller port, 19090 plus the index, mapped to the same host port, so index 1
     * yields 19091 -> 19091; when the node is not the controller it returns an empty map, which
     * adds nothing when merged.
     */
    def controllerPorts(indexInCluster:Int, controllerSupported:Boolean): Map[Int, Int] = {
      if(controllerSupported){
        val port = 19090 + indexInCluster
        Map(port -> port)
      } else Map()
    }

    /**
     * Offsets both listener ports by the node index so nodes with different indexes get different
     * ports, e.g. index 2 yields 9092 -> 9092 and 29092 -> 29092.
     */
    def brokerPorts(indexInCluster:Int): Map[Int, Int] = {
      val PLAINTEXT_PORT = 9090 + indexInCluster
      val PLAINTEXT_HOST_PORT = 29090 + indexInCluster

      Map(PLAINTEXT_PORT -> PLAINTEXT_PORT, PLAINTEXT_HOST_PORT -> PLAINTEXT_HOST_PORT)
    }

    def kafkaNodeDefinition(containerImageAttributes:ContainerImageAttributes = kafkaContainerImageAttributes):ContainerDefinition = {

      // only the first node of the cluster acts as controller
      val controllerSupported = clusterNode.indexInCluster == 1

      val containerDef = clusterNode.containerDefinition(containerImageAttributes, "Started socket server acceptors and processors")

      // Node identity is written as "index-hostName", e.g. index 2 on host node2 becomes
      // "2-node2".
      val currentNodeInfo = s"${clusterNode.indexInCluster}-${clusterNode.hostName}"
      // Peers are joined with commas in the same format; an empty etcNodes list gives an empty
      // string.
      val otherNodesInfo = clusterNode.etcNodes.map(cn => s"${cn.indexInCluster}-${cn.hostName}").mkString(",")

      val envVariables = List(s"KAFKA_CONTROLLER_SUPPORTED=${controllerSupported}",
        s"KAFKA_CURRENT_NODE=${currentNodeInfo}", s"KAFKA_OTHER_NODES=${otherNodesInfo}",
        "KAFKA_CLUSTER_CONTROLLER_NODES=1-master", "KAFKA_CLUSTER_ID=JtoRUhokSfmtOD6EbfrDyA") ++
        containerImageAttributes.extraEnvironmentParams

      // When both maps hold the same key, the brokerPorts entry wins because it is on the right of
      // ++.
      val ports = controllerPorts(clusterNode.indexInCluster, controllerSupported) ++ brokerPorts(clusterNode.indexInCluster)

      containerDef.withPorts(ports.toSeq).withEnv(envVariables)
    }
  }
}
