package com.fenrenex.docker.example

import com.fenrenex.docker.cluster.ClusterBuilderDefinitions
import com.fenrenex.docker.hive.ClusterNodeHiveExtension

/**
 * Describes a Hive cluster of a master and two workers, and its MySQL database, and prints the
 * container definitions that a Docker library would run.
 */
object ClusterExample extends ClusterBuilderDefinitions with ClusterNodeHiveExtension {

  def main(args: Array[String]): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().addWorker().asHiveCluster()

    println(cluster.masterNode.hdfsMasterNodeDefinition(Some(9864)))
    cluster.workerNodes.foreach(worker => println(worker.hdfsSlaveNodeDefinition(None)))

    // after asHiveCluster the last address in use is the one given to hive-mysql-db
    println(hiveMysqlNodeDefinition("hive-mysql-db", "metastore", "root-secret", "hive", "hive-secret",
      3306, cluster.lastUsedIp().ip, cluster.dockerNetwork))
  }
}
