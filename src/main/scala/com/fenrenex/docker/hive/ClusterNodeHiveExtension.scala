/*
 * Builds Docker container definitions for a Hive setup: HDFS master and common nodes, plus a MySQL
 * node. The implicit class lets a ClusterNode produce master or slave definitions by starting from
 * its own container definition and then layering the inherited HDFS configuration and the image's
 * extra environment variables. The MySQL definition stands alone and does not use any ClusterNode.
 */
package com.fenrenex.docker.hive

import com.fenrenex.docker.hdfs.HdfsContainerDefinitionExtension
import com.fenrenex.docker.cluster.{ClusterNode, ContainerImageAttributes}
import com.fenrenex.wdocker.{ContainerDefinition, ContainerIp, DockerNetwork, DockerReadyChecker}

trait ClusterNodeHiveExtension extends HdfsContainerDefinitionExtension {

  /**
   * extraEnvironmentParams is Nil, so the later withEnv adds nothing when these defaults are used.
   */
  private val hiveMasterContainerImageAttributes = ContainerImageAttributes(Option("fenrenex"),
    "hive-master",
    "0.0.1",
    Option("hduser"),
    Nil)

  /**
   * Same repository, tag and user as the master attributes but with the hive-common image, and
   * also no extra environment; this is the slave default.
   */
  private val hiveCommonNodeContainerImageAttributes = ContainerImageAttributes(Option("fenrenex"),
    "hive-common",
    "0.0.1",
    Option("hduser"),
    Nil)

  implicit class CnHiveExtension(clusterNode: ClusterNode) {

    /**
     * dataNodeHttpPort is passed through to the HDFS master configuration; the empty Map and Nil
     * supply nothing for its other arguments.
     */
    def hdfsMasterNodeDefinition(dataNodeHttpPort: Option[Int],
                                 containerImageAttributes:ContainerImageAttributes= hiveMasterContainerImageAttributes): ContainerDefinition = {

      // The image's extra environment is added after the HDFS configuration, so it is applied
      // last.
      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
          .withHdfsMasterNodeConfiguration(clusterNode, dataNodeHttpPort, Map(), Nil)
          .withEnv(containerImageAttributes.extraEnvironmentParams: _*)
    }

    def hdfsSlaveNodeDefinition(dataNodeHttpPort: Option[Int],
                                containerImageAttributes:ContainerImageAttributes= hiveCommonNodeContainerImageAttributes):ContainerDefinition = {
      // Unlike the master builder, the common-node configuration is not given the ClusterNode
      // itself.
      clusterNode.containerDefinition(containerImageAttributes, "now starting sshd")
          .withHdfsCommonNodeConfiguration(dataNodeHttpPort, Map(), Nil)
          .withEnv(containerImageAttributes.extraEnvironmentParams: _*)
    }
  }

  /**
   * The credentials go in as environment variables. Container port 3306 is published on hostPort,
   * at the given address on the given network.
   */
  def hiveMysqlNodeDefinition(containerName: String,databaseName: String,
                              rootUserPassword: String,dbUserName: String,dbPassword: String, hostPort: Int, ip: String, network: DockerNetwork):ContainerDefinition = {
    // Image fenrenex/hive-mysql:latest; readiness waits for the X Plugin log line, not merely for
    // the container to start.
    ContainerDefinition("hive-mysql", "latest",
      containerName = Option(containerName), imageRepo = Option("fenrenex"))
      .withEnv(
        s"MYSQL_ROOT_PASSWORD=$rootUserPassword",
        s"MYSQL_DATABASE=$databaseName",
        s"MYSQL_USER=$dbUserName",
        s"MYSQL_PASSWORD=$dbPassword")
      .withPorts(3306 -> hostPort)
      .withIp(ContainerIp(ip))
      .withNetworkMode(network)
      .withReadyChecker(DockerReadyChecker.LogLineContains("[Server] X Plugin ready for connections. Bind-address"))
  }

}
