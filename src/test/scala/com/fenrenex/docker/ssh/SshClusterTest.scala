/*
 * Checks the SSH node definitions for the regular and root-user clusters: the image, the host key
 * variable, port 22, and the extra hosts that link the nodes.
 */
package com.fenrenex.docker.ssh

import better.files.File
import com.fenrenex.docker.cluster.ClusterBuilderDefinitions
import org.junit.Assert._
import org.junit.Test

class SshClusterTest extends ClusterBuilderDefinitions with ClusterNodeSshExtension {

  @Test def masterGetsHostKeyAndPort22AndNodesKnowEachOther(): Unit = {
    val keyFile = File.newTemporaryFile().write("ssh-rsa AAAA test@host")
    try {
      val cluster = ServiceBuilder().addMaster(keyFile).addWorker().asSshCluster()
      val master = cluster.masterNode.sshNodeDefinition()
      val worker = cluster.workerNodes.head.sshNodeDefinition()

      assertEquals("sbt-jssh-node", master.image)
      assertEquals(Seq("HOST_SSH_PUBLIC_KEY=ssh-rsa AAAA test@host"), master.env)
      // Only the master gets the host key and has container port 22 published on host port 22; the
      // worker gets neither.
      assertEquals(Option(22), master.bindPorts(22).hostPort)
      assertEquals((Nil, Map()), (worker.env, worker.bindPorts))
      // Each node lists every other node as name:address, but not itself.
      assertEquals(Seq("worker1:192.168.33.1"), master.extraHosts)
      assertEquals(Seq("master:192.168.33.0"), worker.extraHosts)
    } finally keyFile.delete()
  }
}

class RootSshClusterTest extends ClusterBuilderDefinitions with ClusterNodeRootSshExtension {

  @Test def rootClusterNodesGetTheRootImage(): Unit = {
    val cluster = ServiceBuilder().addMaster().addWorker().asRootUserSshCluster()
    // Master and worker alike use the root image.
    assertEquals(Seq("sbt-jssh-root-node", "sbt-jssh-root-node"),
      (cluster.masterNode +: cluster.workerNodes).map(_.sshNodeDefinition().image))
  }
}
