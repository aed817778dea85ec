/*
 * Builds container definitions for a Spark master and a Spark worker from a ClusterNode, through
 * an implicit extension. Both methods start from the node's base container definition and hand it
 * to HDFS configuration helpers from the inherited trait. Each passes on the optional data node
 * HTTP port and the image's extra environment parameters. Only the master adds a port mapping,
 * 8080 to 8080, and each role has its own default image.
 */
package com.fenrenex.docker.spark

import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.docker.hdfs.HdfsContainerDefinitionExtension
import com.fenrenex.wdocker.ContainerDefinition

trait ClusterNodeSparkExtension extends HdfsContainerDefinitionExtension {

  private val sparkMasterContainerImageAttributes:ContainerImageAttributes =
    ContainerImageAttributes(
      Option("fenrenex"),
      "spark-master",
      "0.0.1",
      Option("hduser"), Nil
    )

  private val sparkCommonNodeContainerImageAttributes:ContainerImageAttributes =
    ContainerImageAttributes(
      Option("fenrenex"),
      "spark-common",
      "0.0.1",
      Option("hduser"), Nil
    )

  implicit class CnSparkExtension(clusterNode:ClusterNode) {

    /**
     * Passes clusterNode to the master helper along with the port and environment values, and maps
     * port 8080 to itself.
     */
    def sparkMasterNodeDefinition(dataNodeHttpPort:Option[Int], containerImageAttributes:ContainerImageAttributes = sparkMasterContainerImageAttributes): ContainerDefinition = {

      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
        .withHdfsMasterNodeConfiguration(clusterNode, dataNodeHttpPort, Map(8080 -> 8080), containerImageAttributes.extraEnvironmentParams)
    }

    /**
     * Passes an empty port map, so the worker gets no ports beyond those the common helper adds
     * itself.
     */
    def sparkWorkerNodeDefinition(dataNodeHttpPort:Option[Int], containerImageAttributes:ContainerImageAttributes = sparkCommonNodeContainerImageAttributes): ContainerDefinition = {

      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
        .withHdfsCommonNodeConfiguration(dataNodeHttpPort, Map(), containerImageAttributes.extraEnvironmentParams)
    }
  }
}
