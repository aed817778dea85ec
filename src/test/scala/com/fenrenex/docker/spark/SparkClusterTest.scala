/*
 * Checks the ports published by the Spark master and worker container definitions.
 */
package com.fenrenex.docker.spark

import com.fenrenex.docker.cluster.ClusterBuilderDefinitions
import org.junit.Assert._
import org.junit.Test

class SparkClusterTest extends ClusterBuilderDefinitions with ClusterNodeSparkExtension {

  @Test def masterPublishes8080BesideHdfsMasterPortsAndWorkerNone(): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().asSparkCluster()
    // With no data node port passed, the master keeps only 8080 and the HDFS master ports 9870 and
    // 8088.
    assertEquals(Set(8080, 9870, 8088), cluster.masterNode.sparkMasterNodeDefinition(None).bindPorts.keySet)
    assertEquals(Map(), cluster.workerNodes.head.sparkWorkerNodeDefinition(None).bindPorts)
  }
}
