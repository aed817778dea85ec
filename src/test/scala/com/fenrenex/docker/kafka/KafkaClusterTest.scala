/*
 * Checks how each Kafka node definition depends on the node's position in the cluster.
 */
package com.fenrenex.docker.kafka

import com.fenrenex.docker.cluster.ClusterBuilderDefinitions
import org.junit.Assert._
import org.junit.Test

class KafkaClusterTest extends ClusterBuilderDefinitions with ClusterNodeKafkaExtension {

  @Test def onlyTheFirstNodeIsControllerAndBrokerPortsFollowTheIndex(): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().addWorker().asKafkaCluster()
    val master = cluster.masterNode.kafkaNodeDefinition()
    val worker = cluster.workerNodes.find(_.hostName == "worker1").get.kafkaNodeDefinition()

    // Only the master, node 1, adds controller port 19091. Broker ports follow the node number, so
    // worker1, node 2, gets 9092 and 29092.
    assertEquals(Set(19091, 9091, 29091), master.bindPorts.keySet)
    assertEquals(Set(9092, 29092), worker.bindPorts.keySet)
    assertTrue(master.env.contains("KAFKA_CONTROLLER_SUPPORTED=true"))
    assertTrue(worker.env.containsSlice(Seq("KAFKA_CONTROLLER_SUPPORTED=false", "KAFKA_CURRENT_NODE=2-worker1")))
    val otherNodes = worker.env.find(_.startsWith("KAFKA_OTHER_NODES=")).get.stripPrefix("KAFKA_OTHER_NODES=")
    // The other nodes are compared as a set, so their order does not matter.
    assertEquals(Set("1-master", "3-worker2"), otherNodes.split(",").toSet)
  }
}
