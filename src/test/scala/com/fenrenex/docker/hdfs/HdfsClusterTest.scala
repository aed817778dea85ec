/*
 * Checks the images, published ports and environment of the HDFS master and slave container
 * definitions.
 */
package com.fenrenex.docker.hdfs

import com.fenrenex.docker.cluster.ClusterBuilderDefinitions
import org.junit.Assert._
import org.junit.Test

class HdfsClusterTest extends ClusterBuilderDefinitions with ClusterNodeHdfsExtension {

  @Test def masterPublishesMasterAndDataNodePortsAndSlaveOnlyItsDataNodePort(): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().asHdfsCluster()
    val master = cluster.masterNode.hdfsMasterNodeDefinition(Some(9864))
    val slave = cluster.workerNodes.head.hdfsSlaveNodeDefinition(Some(9865))

    // The master publishes its given data node port, 9864, beside 9870 and 8088. The slave
    // publishes only its own, 9865, and each passes its port on as SC_DATA_NODE_HTTP_PORT.
    assertEquals(("sbt-hdfs-master", Set(9864, 9870, 8088)), (master.image, master.bindPorts.keySet))
    assertEquals(Seq("SC_DATA_NODE_HTTP_PORT=9864"), master.env)
    assertEquals(("sbt-hdfs-common", Set(9865)), (slave.image, slave.bindPorts.keySet))
    assertEquals(Seq("SC_DATA_NODE_HTTP_PORT=9865"), slave.env)
  }
}
