/*
 * Models one cluster node and turns it into a Docker container definition on a shared network. The
 * container's address is derived from a base IP and the node's 1-based index. Known EtcNode hosts
 * become extra host entries. SSH settings are added only when a host public key is given.
 */
package com.fenrenex.docker.cluster

import better.files._
import com.fenrenex.wdocker._

case class EtcNode(indexInCluster: Int, hostName: String, containerIp: ContainerIp)

case class ClusterNode(network: DockerNetwork, indexInCluster: Int, hostName: String, clusterBaseIp: ContainerIp,
                       etcNodes: Set[EtcNode], hostPublicKey: Option[String], sharedPaths: Seq[File]) {

  /**
   * The index is 1-based, so node 1 gets clusterBaseIp itself and node 3 gets base plus 2.
   */
  def ip() = clusterBaseIp + (indexInCluster - 1)

  /**
   * Builds a new node rather than changing this one; the Set union drops duplicate EtcNode
   * entries.
   */
  def addEtcNodes(newEtcNodes: Set[EtcNode]) : ClusterNode = ClusterNode(network, indexInCluster, hostName, clusterBaseIp, etcNodes ++ newEtcNodes, hostPublicKey, sharedPaths)

  def containerDefinition(containerImageAttributes: ContainerImageAttributes, logLine: String) : ContainerDefinition = {
    // Each EtcNode gives one "hostName:ip" entry.
    val extraHosts = etcNodes.map(en => s"${en.hostName}:${en.containerIp.ip}").toSeq

    ContainerDefinition(containerImageAttributes.imageName, containerImageAttributes.imageTag, containerName = Option(hostName), containerImageAttributes.repository)
      .withNetworkMode(network)
      .withIp(ip())
      .withHostname(hostName)
      .withExtraHost(extraHosts)
      .withReadyChecker(DockerReadyChecker.LogLineContains(logLine))
  }

  /**
   * A present key adds this variable and, below, maps port 22 to 22; without a key, both are
   * empty.
   */
  def sshEnvVariables() = if(hostPublicKey.isDefined) Seq(s"HOST_SSH_PUBLIC_KEY=${hostPublicKey.get}") else Nil
  def sshPortMappings(): Map[Int, Int] = if(hostPublicKey.isDefined) Map(22 -> 22) else Map()
}
