/*
 * Provides a fluent, staged builder for describing a Docker cluster. ServiceBuilder fixes the
 * network, and addMaster starts a one-node builder. Each addWorker call then moves to the next
 * builder type and raises the node count by one, up to five. Every stage mixes in BuilderVariants,
 * whose as*Cluster methods turn the carried network, optional SSH public key file and shared paths
 * into a Cluster tagged with a ClusterType. The Hive and Spark variants also add a database host
 * entry whose address is taken from the new cluster. The builders are immutable case classes, so
 * each step returns a fresh value and earlier builders stay usable.
 */
package com.fenrenex.docker.cluster

import better.files.File
import com.fenrenex.wdocker.DockerNetwork

/**
 * Tag passed into Cluster to mark which kind of cluster is described; being sealed, matches over
 * its six cases can be checked for exhaustiveness.
 */
sealed trait ClusterType
case object RootSshCluster extends ClusterType
case object SshCluster extends ClusterType
case object HdfsCluster extends ClusterType
case object HiveCluster extends ClusterType
case object SparkCluster extends ClusterType
case object KafkaCluster extends ClusterType

trait ClusterBuilderDefinitions {

  /**
   * Entry point of the chain; every addMaster overload yields a one-node builder on this network.
   */
  case class ServiceBuilder(dockerNetwork: DockerNetwork) {

    def addMaster(): MasterWith0WorkerBuilder = MasterWith0WorkerBuilder(None, dockerNetwork, Seq.empty)

    def addMaster(hostSshPubFileAbsolutePath: File): MasterWith0WorkerBuilder = {

      // A key path that does not exist on the host is silently turned into None rather than
      // failing, so the cluster is described without a key.
      val mayBeFile = if(hostSshPubFileAbsolutePath.exists) Option(hostSshPubFileAbsolutePath) else None

      MasterWith0WorkerBuilder(mayBeFile, dockerNetwork, Seq.empty)
    }

    def addMaster(hostSharedPaths: Seq[File]): MasterWith0WorkerBuilder = {
      // Missing paths are dropped: Seq(a, b) where only b exists becomes Seq(b), and an
      // all-missing list gives an empty Seq.
      val existingPaths = hostSharedPaths.filter(_.exists)
      MasterWith0WorkerBuilder(None, dockerNetwork, existingPaths)
    }

    def addMaster(hostSshPubFileAbsolutePath: File, hostSharedPaths: Seq[File]): MasterWith0WorkerBuilder = {
      val mayBeFile = if(hostSshPubFileAbsolutePath.exists) Option(hostSshPubFileAbsolutePath) else None
      val existingPaths = hostSharedPaths.filter(_.exists)
      MasterWith0WorkerBuilder(mayBeFile, dockerNetwork, existingPaths)
    }
  }

  object ServiceBuilder {

    /**
     * Both factories use the same fixed subnet string; only the network name differs, defaulting
     * to hnet.
     */
    def apply(): ServiceBuilder = ServiceBuilder(DockerNetwork("hnet", Option("192.168.33.0/16")))

    def apply(networkName: String): ServiceBuilder = ServiceBuilder(DockerNetwork(networkName, Option("192.168.33.0/16")))
  }

  sealed trait ClusterProvider{
    def totalClusterNodes: Int
    def sshPublicFile: Option[File]
    def sharedPaths: Seq[File]
    def dockerNetwork: DockerNetwork
  }

   /**
    * Shared by every builder stage: each concrete stage supplies the four builder* values and
    * inherits the conversion methods.
    */
   trait BuilderVariants[T <: ClusterProvider]{

    def builderSshPublicFile: Option[File]
    def builderSharedPaths: Seq[File]
    def builderDockerNetwork: DockerNetwork
    def builderTotalClusterNodes: Int

    /**
     * Adapter exposing the builder values as a ClusterProvider; its overrides are defs that
     * forward to the builder's members on each call rather than copying them once.
     */
    private val clusterProvider = new ClusterProvider{
      override def totalClusterNodes: Int = builderTotalClusterNodes

      override def sshPublicFile: Option[File] = builderSshPublicFile

      override def dockerNetwork: DockerNetwork = builderDockerNetwork

      override def sharedPaths: Seq[File] = builderSharedPaths
    }

    /**
     * Each as* method passes the same four values in the same order and differs only in the
     * ClusterType tag, apart from the extra host entry in the Hive and Spark variants.
     */
    def asRootUserSshCluster(): Cluster = {
      Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        RootSshCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths
      )
    }

    def asSshCluster(): Cluster = {
      Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        SshCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths
      )
    }

    def asKafkaCluster(): Cluster = {
      Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        KafkaCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths)
    }

    def asHdfsCluster(): Cluster = {
      Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        HdfsCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths)
    }

    def asHiveCluster(): Cluster = {
      val cluster = Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        HiveCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths)

      // The database entry gets its address from nextAvailableIp on the new cluster and the id
      // nodeCount() + 1, so it is numbered after the cluster's own nodes. For example, it gets id
      // 4 when the cluster reports 3 nodes.
      val mysqlIp = cluster.nextAvailableIp()
      val mysqlEtcNode = EtcNode(cluster.nodeCount() + 1, "hive-mysql-db", mysqlIp)
      // The result of addEtcHosts is the method's return value, so the caller receives the Cluster
      // carrying the database entry, not the plain cluster built above.
      cluster.addEtcHosts(Set(mysqlEtcNode))

    }

    def asSparkCluster(): Cluster = {
      val cluster: Cluster = Cluster(
        clusterProvider.totalClusterNodes,
        clusterProvider.dockerNetwork,
        SparkCluster,
        clusterProvider.sshPublicFile,
        clusterProvider.sharedPaths)

      // Adds the same hive-mysql-db host entry as the Hive variant, built the same way.
      val mysqlIp = cluster.nextAvailableIp()
      val mysqlEtcNode = EtcNode(cluster.nodeCount() + 1, "hive-mysql-db", mysqlIp)
      cluster.addEtcHosts(Set(mysqlEtcNode))
    }
  }

  /**
   * Fixed-size provider for a single node; the matching builder reports the same count through
   * builderTotalClusterNodes.
   */
  case class MasterWith0WorkerCluster(sshPublicFile: Option[File], dockerNetwork: DockerNetwork, sharedPaths:Seq[File]) extends ClusterProvider{
    override def totalClusterNodes: Int = 1
  }

  case class MasterWith0WorkerBuilder(builderSshPublicFile: Option[File], builderDockerNetwork: DockerNetwork, builderSharedPaths: Seq[File])
    extends BuilderVariants[MasterWith0WorkerCluster]{

    override def builderTotalClusterNodes: Int = 1

    /**
     * Moves to the two-node stage, carrying the key file, network and shared paths over unchanged.
     */
    def addWorker(): MasterWith1WorkerBuilder = {
      MasterWith1WorkerBuilder(builderSshPublicFile, builderDockerNetwork, builderSharedPaths)
    }
  }

  case class MasterWith1WorkerCluster(sshPublicFile: Option[File], dockerNetwork: DockerNetwork, sharedPaths:Seq[File]) extends ClusterProvider{
    override def totalClusterNodes: Int = 2
  }

  case class MasterWith1WorkerBuilder(builderSshPublicFile: Option[File], builderDockerNetwork: DockerNetwork, builderSharedPaths: Seq[File])
    extends BuilderVariants[MasterWith1WorkerCluster]{

    override def builderTotalClusterNodes: Int = 2

    def addWorker(): MasterWith2WorkerBuilder = {
      MasterWith2WorkerBuilder(builderSshPublicFile, builderDockerNetwork, builderSharedPaths)
    }
  }

  case class MasterWith2WorkerCluster(sshPublicFile: Option[File], dockerNetwork: DockerNetwork, sharedPaths:Seq[File]) extends ClusterProvider{
    override def totalClusterNodes: Int = 3
  }

  case class MasterWith2WorkerBuilder(builderSshPublicFile: Option[File], builderDockerNetwork: DockerNetwork, builderSharedPaths: Seq[File])
    extends BuilderVariants[MasterWith2WorkerCluster]{

    override def builderTotalClusterNodes: Int = 3
    def addWorker(): MasterWith3WorkerBuilder = {
      MasterWith3WorkerBuilder(builderSshPublicFile, builderDockerNetwork, builderSharedPaths)
    }
  }

  case class MasterWith3WorkerCluster(sshPublicFile: Option[File], dockerNetwork: DockerNetwork, sharedPaths:Seq[File]) extends ClusterProvider{
    override def totalClusterNodes: Int = 4
  }

  case class MasterWith3WorkerBuilder(builderSshPublicFile: Option[File], builderDockerNetwork: DockerNetwork, builderSharedPaths: Seq[File])
    extends BuilderVariants[MasterWith3WorkerCluster]{

    override def builderTotalClusterNodes: Int = 4
    def addWorker(): MasterWith4WorkerBuilder = {
      MasterWith4WorkerBuilder(builderSshPublicFile, builderDockerNetwork, builderSharedPaths)
    }
  }

  case class MasterWith4WorkerCluster(sshPublicFile: Option[File], dockerNetwork: DockerNetwork, sharedPaths:Seq[File]) extends ClusterProvider{
    override def totalClusterNodes: Int = 5
  }

  /**
   * Last stage: it has no addWorker, so five nodes is the most the chain can reach.
   */
  case class MasterWith4WorkerBuilder(builderSshPublicFile: Option[File], builderDockerNetwork: DockerNetwork, builderSharedPaths: Seq[File])
    extends BuilderVariants[MasterWith4WorkerCluster]{

    override def builderTotalClusterNodes: Int = 5
  }
}
