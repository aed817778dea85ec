/*
 * Describes a Docker cluster as one master and a set of workers on a single network, where each
 * node gets host-file entries for its peers and an address equal to the network's base IP plus its
 * index minus one. The companion apply checks the node count, makes sure the network has a subnet
 * and warns about missing files. It then builds one shared set of worker NodeHost entries that
 * both masterNode and workerNodes read. A Cluster is never changed in place: addEtcHosts returns a
 * new one, and both IP helpers look only at the master's host entries.
 */
package com.fenrenex.docker.cluster

import better.files.File
import com.fenrenex.wdocker.{ContainerIp, DockerNetwork}

case class Cluster(val masterNode: ClusterNode,
                   val workerNodes: Seq[ClusterNode],
                   val dockerNetwork: DockerNetwork,
                   val clusterType: ClusterType){
  def addEtcHosts(newEtcNodes: Set[EtcNode]) = {
    // The same set goes to the master and to every worker through addEtcNodes, while the network
    // and the cluster type stay as they are.
    Cluster(masterNode.addEtcNodes(newEtcNodes), workerNodes.map(_.addEtcNodes(newEtcNodes)), dockerNetwork, clusterType)
  }

  /**
   * Takes the highest nodeId among the master's host entries, or the master's own offset from
   * the base address (index - 1) when it has none.
   */
  def lastUsedIp(): ContainerIp = {
    val otherIps = masterNode.etcNodes.map(_.containerIp.nodeId)

    val lastUsedNodeInNetwork = {
      if(otherIps.size == 0) {
        // A single-node cluster leaves the master with no entries, so a master built here (index
        // 1) gives offset 0.
        masterNode.indexInCluster - 1
      }
      else {
        otherIps.max
      }
    }

    // The offset is added to the master's own ip, not to the network's base ip.
    masterNode.ip + lastUsedNodeInNetwork
  }

  /**
   * Gives one past the highest nodeId among the master's host entries, or one past the master's
   * own offset (its index) when it has none.
   */
  def nextAvailableIp(): ContainerIp = {
    val otherIps = masterNode.etcNodes.map(_.containerIp.nodeId)

    val nextFreeNodeInNetwork = {
      if(otherIps.size == 0) {
        masterNode.indexInCluster
      }
      else {
        otherIps.max + 1
      }
    }

    masterNode.ip + nextFreeNodeInNetwork
  }

  /**
   * The count includes the master.
   */
  def nodeCount() = workerNodes.size + 1
}

object Cluster {
  def subnetBase(subnet: String): String = subnet.split("/")(0).substring(0, subnet.lastIndexOf("."))

  def subnetBaseNode(subnet: String):String =  subnet.split("/")(0).substring(subnet.lastIndexOf(".") + 1)

  def apply(totalClusterNodes: Int,
            dockerNetwork: DockerNetwork,
            clusterType: ClusterType,
            hostSshPublicKeyFile: Option[File] = None,
            sharedPaths: Seq[File]): Cluster = {

    // When no subnet is set, a default subnet is swapped in so that the later baseIp.get calls
    // have one to read.
    val dockerNetworkWithGuaranteedSubnet = dockerNetwork.subnet match {
      case Some(_) => dockerNetwork
      case None =>
        println("cluster can not be created with docker network without subnet, using 192.168.33.0/16 as subnet")
        DockerNetwork(dockerNetwork.name, dockerNetwork.subnet.getOrElse("192.168.33.0/16"))
    }

    val allPathsExists = sharedPaths.forall(filePath => filePath.exists)
    val msg = "number of nodes should be in a range of [1, 5]"

    if(totalClusterNodes < 0) {
      throw new RuntimeException(msg +"\n "+
        "you should consider using SshNode for single node ssh docker container")
    }

    if(totalClusterNodes > 5) throw new RuntimeException(msg)

    // Only the first matching case prints, so a missing key file hides the report of missing
    // shared paths.
    hostSshPublicKeyFile match {
      case Some(sshPublicFile) if !sshPublicFile.exists =>  println(s"$sshPublicFile doesn't exists [this is an optional parameter]")
      case _ if !allPathsExists =>  println("Following are non existent paths :-\n"+ sharedPaths.filter(path => !path.exists).mkString("\n") )
      case _ =>
    }

    // For 3 nodes this is 1 to 2, which gives worker1 at index 2 and worker2 at index 3. For 1
    // node the range is empty.
    val workerHostRange = (1 to (totalClusterNodes - 1))

    val allWorkerNodeHosts = workerHostRange.map(i => NodeHost(indexInCluster = i + 1, hostName = s"worker$i")).toSet

    val master = masterNode(allWorkerNodeHosts, dockerNetworkWithGuaranteedSubnet, hostSshPublicKeyFile, sharedPaths)
    val allWorkerNodes = workerNodes(allWorkerNodeHosts, dockerNetworkWithGuaranteedSubnet)

    val cluster = Cluster(
      masterNode = master,
      workerNodes = allWorkerNodes,
      dockerNetwork = dockerNetworkWithGuaranteedSubnet,
      clusterType = clusterType)

    println(s"cluster is :\n : $cluster")

    cluster
  }

  private case class NodeHost(val indexInCluster: Int, val hostName: String)

  private def workerNodes(allWorkerHosts: Set[NodeHost], dockerNetworkWithGuaranteedSubnet: DockerNetwork): Seq[ClusterNode] = {

    val subnetBaseIp = dockerNetworkWithGuaranteedSubnet.baseIp.get

    allWorkerHosts.toSeq.map { nodeHost =>

      // A worker leaves itself out of its own host entries.
      val otherWorkerNodeHosts = allWorkerHosts.filter(_ != nodeHost)

      val masterEtcNode = EtcNode(
        indexInCluster = 1,
        hostName = "master",
        containerIp = subnetBaseIp
      )

      // every worker knows the master and all other workers
      val allEtcNodes = Set(masterEtcNode) ++ otherWorkerNodeHosts.map { nodeHost =>
        EtcNode(
          indexInCluster = nodeHost.indexInCluster,
          hostName = nodeHost.hostName,
          containerIp = subnetBaseIp + (nodeHost.indexInCluster - 1)
        )
      }

      // Workers get neither the host public key nor the shared paths; only the master receives
      // them.
      ClusterNode(
        network = dockerNetworkWithGuaranteedSubnet,
        indexInCluster = nodeHost.indexInCluster,
        hostName = nodeHost.hostName,
        clusterBaseIp = subnetBaseIp,
        etcNodes = allEtcNodes,
        hostPublicKey = None,
        sharedPaths = Nil
      )
    }
  }

  private def masterNode(allWorkerNodeHosts: Set[NodeHost],
                         dockerNetworkWithGuaranteedSubnet: DockerNetwork,
                         hostSshPublicKey: Option[File],
                         sharedPaths: Seq[File]): ClusterNode = {

    val subnetBaseIp = dockerNetworkWithGuaranteedSubnet.baseIp.get

    // The master's entries list only the workers, never the master itself.
    val allEtcNodes: Set[EtcNode] = allWorkerNodeHosts.map{ workerNodeHost =>

      EtcNode(workerNodeHost.indexInCluster,
        workerNodeHost.hostName,
        subnetBaseIp + (workerNodeHost.indexInCluster - 1))
    }

    ClusterNode(
      network = dockerNetworkWithGuaranteedSubnet,
      indexInCluster = 1,
      hostName = "master",
      clusterBaseIp = subnetBaseIp,
      etcNodes = allEtcNodes,
      hostPublicKey = hostSshPublicKey.map(_.contentAsString),
      sharedPaths = sharedPaths
    )
  }
}
