/*
 * JUnit tests for the cluster model. They build clusters through ServiceBuilder and check the
 * node-count bounds, how missing files and directories are dropped, the default subnet, sequential
 * address assignment, and the last-used and next-free address helpers. The tests share only the
 * network value.
 */
package com.fenrenex.docker.cluster

import better.files.File
import com.fenrenex.wdocker.{ContainerIp, DockerNetwork}
import org.junit.Assert._
import org.junit.Test

class ClusterTest extends ClusterBuilderDefinitions {

  private val network = DockerNetwork("hnet", Option("192.168.33.0/16"))

  @Test def refusesMoreThanFiveNodesAndFewerThanZero(): Unit = {
    // Six and minus one are both outside the accepted node count, so each call must throw before
    // any cluster exists.
    assertThrows(classOf[RuntimeException], () => Cluster(6, network, SshCluster, None, Nil))
    assertThrows(classOf[RuntimeException], () => Cluster(-1, network, SshCluster, None, Nil))
  }

  @Test def addMasterDropsKeyFileAndSharedPathsThatDontExist(): Unit = {
    val shared = File.newTemporaryDirectory()
    try {
      // Only the temporary directory exists, so the missing key file becomes None and the missing
      // directory is filtered out of the shared paths.
      val cluster = ServiceBuilder().addMaster(File("/no/such/key.pub"), Seq(shared, File("/no/such/dir"))).asSshCluster()
      assertEquals(None, cluster.masterNode.hostPublicKey)
      assertEquals(Seq(shared), cluster.masterNode.sharedPaths)
    } finally shared.delete()
  }

  @Test def networkWithoutSubnetGets192_168_33_0(): Unit = {
    val cluster = ServiceBuilder(DockerNetwork("plain", None)).addMaster().addWorker().asSshCluster()
    val withSubnet = DockerNetwork("plain", Option("192.168.33.0/16"))
    assertEquals(withSubnet, cluster.dockerNetwork)
    assertEquals(Seq(withSubnet, withSubnet), (cluster.masterNode +: cluster.workerNodes).map(_.network))
    assertEquals(Seq(ContainerIp("192.168.33.0"), ContainerIp("192.168.33.1")), (cluster.masterNode +: cluster.workerNodes).map(_.ip()))
  }

  @Test def lastUsedAndNextAvailableIps(): Unit = {
    val single = ServiceBuilder().addMaster().asSshCluster()
    assertEquals((ContainerIp("192.168.33.0"), ContainerIp("192.168.33.1")), (single.lastUsedIp(), single.nextAvailableIp()))
    assertEquals(1, single.nodeCount())

    val three = ServiceBuilder().addMaster().addWorker().addWorker().asSshCluster()
    assertEquals((ContainerIp("192.168.33.2"), ContainerIp("192.168.33.3")), (three.lastUsedIp(), three.nextAvailableIp()))
    assertEquals(3, three.nodeCount())

    val added = three.addEtcHosts(Set(EtcNode(9, "extra", ContainerIp("192.168.33.9"))))
    // The extra host at .9 lies beyond the three nodes (.0 to .2), so it becomes the last used
    // address and the next free one is .10.
    assertEquals((ContainerIp("192.168.33.9"), ContainerIp("192.168.33.10")), (added.lastUsedIp(), added.nextAvailableIp()))
    assertTrue(added.workerNodes.forall(_.etcNodes.exists(_.hostName == "extra")))
  }

  @Test def subnetBaseAndBaseNode(): Unit = {
    assertEquals("10.1.2", Cluster.subnetBase("10.1.2.7/24"))
    assertEquals("7", Cluster.subnetBaseNode("10.1.2.7/24"))
  }
}
