/*
 * Checks three things in the Hive cluster: that every node's definition lists the metastore
 * database host, how the database container is described, and the order in which the master's
 * environment variables are combined.
 */
package com.fenrenex.docker.hive

import better.files.File
import com.fenrenex.docker.cluster.{ClusterBuilderDefinitions, ContainerImageAttributes}
import com.fenrenex.wdocker.{ContainerIp, DockerReadyChecker}
import org.junit.Assert._
import org.junit.Test

class HiveClusterTest extends ClusterBuilderDefinitions with ClusterNodeHiveExtension {

  @Test def everyNodeKnowsTheDatabaseAtTheNextFreeAddress(): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().addWorker().asHiveCluster()
    val definitions = cluster.masterNode.hdfsMasterNodeDefinition(None) +: cluster.workerNodes.map(_.hdfsSlaveNodeDefinition(None))
    // The three nodes take .0 to .2, so every node's extra hosts are expected to hold the database
    // at the next address, .3.
    assertTrue(definitions.forall(_.extraHosts.contains("hive-mysql-db:192.168.33.3")))

    // After asHiveCluster, lastUsedIp is .3, the address the nodes already list for hive-mysql-db.
    val db = hiveMysqlNodeDefinition("hive-mysql-db", "metastore", "root-pw", "hive", "hive-pw", 13306,
      cluster.lastUsedIp().ip, cluster.dockerNetwork)
    assertEquals(Seq("MYSQL_ROOT_PASSWORD=root-pw", "MYSQL_DATABASE=metastore", "MYSQL_USER=hive", "MYSQL_PASSWORD=hive-pw"), db.env)
    assertEquals(Option(13306), db.bindPorts(3306).hostPort)
    assertEquals((Option(ContainerIp("192.168.33.3")), Option(cluster.dockerNetwork)), (db.ip, db.networkMode))
    assertEquals(Option(DockerReadyChecker.LogLineContains("[Server] X Plugin ready for connections. Bind-address")), db.readyChecker)
  }

  @Test def masterKeepsHdfsVariablesAndAddsImageExtrasAfterThem(): Unit = {
    val keyFile = File.newTemporaryFile().write("ssh-rsa KEY")
    try {
      val master = ServiceBuilder().addMaster(keyFile).asHiveCluster().masterNode
      val image = ContainerImageAttributes(Option("fenrenex"), "hive-master", "0.0.1", Option("hduser"), Seq("HIVE_MODE=test"))
      // The data node port comes first, then the host key read from the file, then the image's own
      // variables.
      assertEquals(Seq("SC_DATA_NODE_HTTP_PORT=9864", "HOST_SSH_PUBLIC_KEY=ssh-rsa KEY", "HIVE_MODE=test"),
        master.hdfsMasterNodeDefinition(Some(9864), image).env)
    } finally keyFile.delete()
  }
}
