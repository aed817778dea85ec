/*
 * Adds HDFS master and slave container definitions to any ClusterNode through an implicit class,
 * usable wherever this trait is in scope. Each method gets a base definition from the node using
 * the image attributes, then adds the inherited HDFS configuration. That configuration receives an
 * empty Map and the attributes' extra environment entries.
 */
package com.fenrenex.docker.hdfs

import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.wdocker.ContainerDefinition

trait ClusterNodeHdfsExtension extends HdfsContainerDefinitionExtension {

  /**
   * The two defaults differ only in image name; both run as hduser with no extra environment.
   */
  private val hdfsMasterContainerImageAttributes  = ContainerImageAttributes(Option("fenrenex"), "sbt-hdfs-master", "0.0.1", Option("hduser"), Nil)

  private val hdfsCommonNodeContainerImageAttributes = ContainerImageAttributes(Option("fenrenex"), "sbt-hdfs-common", "0.0.1", Option("hduser"), Nil)

  implicit class CnHdfsExtension(clusterNode: ClusterNode) {

    def hdfsMasterNodeDefinition(
                       dataNodeHttpPort: Option[Int],
                       containerImageAttributes:ContainerImageAttributes = hdfsMasterContainerImageAttributes
                       ): ContainerDefinition = {

      // Unlike the slave path, the master configuration also receives the node itself.
      clusterNode
        .containerDefinition(containerImageAttributes, "now starting sshd")
        .withHdfsMasterNodeConfiguration(clusterNode, dataNodeHttpPort, Map(), containerImageAttributes.extraEnvironmentParams)
    }

    def hdfsSlaveNodeDefinition(
                       dataNodeHttpPort: Option[Int],
                       containerImageAttributes:ContainerImageAttributes = hdfsCommonNodeContainerImageAttributes
                     ): ContainerDefinition = {
      clusterNode
        .containerDefinition(containerImageAttributes, "now starting sshd")
        .withHdfsCommonNodeConfiguration(dataNodeHttpPort, Map(), containerImageAttributes.extraEnvironmentParams)
    }
  }
}
